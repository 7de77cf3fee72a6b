/*
 * Carries no data, so receivers get only the event type.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 切换相机事件
 */
public class SwitchCameraEvent extends BaseMessage {

    public SwitchCameraEvent() {
    }
}
