/*
 * Fieldless event, so its class alone carries the request.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 显示预览画面
 */
public class ShowPreviewEvent extends BaseMessage {

    public ShowPreviewEvent() {
    }
}
