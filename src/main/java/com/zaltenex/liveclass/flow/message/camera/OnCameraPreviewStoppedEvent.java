/*
 * Fieldless event, whereas OnCameraPreviewCreatedEvent carries a VideoPreview.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 相机停止预览事件
 */
public class OnCameraPreviewStoppedEvent extends BaseMessage {

    public OnCameraPreviewStoppedEvent() {
    }
}
