/*
 * Carries the single im Message whose status changed; the constructor stores the reference and
 * getMessage hands back that same object.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.im.Message;
import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 消息状态发生改变回调
 */

public class OnMessageStatusChangedEvent extends BaseMessage {
    private Message message;

    public OnMessageStatusChangedEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return this.message;
    }
}
