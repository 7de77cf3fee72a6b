package com.zaltenex.liveclass.flow.message.camera;

import com.duowan.mobile.mediaproxy.VideoPreview;
import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 相机预览创建事件
 */
public class OnCameraPreviewCreatedEvent extends BaseMessage {

    private VideoPreview videoPreview;

    /**
     * No-argument constructor; the event type itself signals the preview's creation.
     */
    public OnCameraPreviewCreatedEvent() {
    }

    public VideoPreview getVideoPreview() {
        return videoPreview;
    }
}
