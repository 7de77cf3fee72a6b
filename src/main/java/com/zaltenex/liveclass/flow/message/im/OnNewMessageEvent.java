/*
 * Carries a batch of im Messages as a list; the list reference is stored and returned as is, so
 * changes made by either side are seen by the other.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.im.Message;
import com.zaltenex.liveclass.flow.message.BaseMessage;

import java.util.List;

/**
 * Message: 来自IM新消息回调
 */

public class OnNewMessageEvent extends BaseMessage {
    private List<Message> messages;

    public OnNewMessageEvent(List<Message> messages) {
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return this.messages;
    }
}
