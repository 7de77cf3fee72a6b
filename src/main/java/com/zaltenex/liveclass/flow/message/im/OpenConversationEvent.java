/*
 * Identifies the conversation to open by a long id, which the constructor stores and
 * getConversationId returns; its shape matches OnForceSwitchConversationEvent.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 打开会话
 */

public class OpenConversationEvent extends BaseMessage {
    private long conversationId;

    public OpenConversationEvent(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return this.conversationId;
    }
}
