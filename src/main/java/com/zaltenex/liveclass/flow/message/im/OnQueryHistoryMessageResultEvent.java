/*
 * Reports a history query as a success flag plus a message list, both supplied by the constructor
 * and read through separate getters.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.im.Message;
import com.zaltenex.liveclass.flow.message.BaseMessage;

import java.util.List;

/**
 * Message: 获取历史消息结果
 */

public class OnQueryHistoryMessageResultEvent extends BaseMessage {
    private boolean success;
    /**
     * Set independently of success; the constructor does not tie the list's contents to the flag's
     * value.
     */
    private List<Message> messages;

    public OnQueryHistoryMessageResultEvent(boolean success, List<Message> messages) {
        this.success = success;
        this.messages = messages;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
