/*
 * Stores the Conversation given to its constructor in a private field of this BaseMessage subtype.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.Conversation;

/**
 * Message: conversation更新
 */

public class OnConversationUpdateEvent extends BaseMessage {
    private Conversation conversation;

    public OnConversationUpdateEvent(Conversation conversation) {
        this.conversation = conversation;
    }
}
