package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * The user confirmed sending a failed IM message again: getMessage is the message's id and
 * getConversationId the uid of the conversation it was sent to.
 */
public class ReSendMessageEvent extends BaseMessage {

    private long messageId;

    private long conversationId;

    public ReSendMessageEvent(long messageId, long conversationId) {
        this.messageId = messageId;
        this.conversationId = conversationId;
    }

    public long getMessage() {
        return messageId;
    }

    public long getConversationId() {
        return conversationId;
    }
}
