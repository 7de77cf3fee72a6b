package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 消息未读状态改变
 */

public class OnUnreadChangedEvent extends BaseMessage {
    private boolean unread;

    /**
     * True means unread messages exist, and false means all have been read.
     */
    public OnUnreadChangedEvent(boolean unread) {
        this.unread = unread;
    }
}
