/*
 * Carries the numeric id of the conversation to switch to; as a primitive long it cannot be null,
 * and the getter returns the constructor's value.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 强制切换会话
 */

public class OnForceSwitchConversationEvent extends BaseMessage {
    private long conversationId;

    public OnForceSwitchConversationEvent(long conversationId) {
        this.conversationId = conversationId;
    }

    public long getConversationId() {
        return this.conversationId;
    }
}
