package com.zaltenex.liveclass.model;

import com.zaltenex.im.Message;

/**
 * Result of an IM send: success with the message being sent, or failure with the reason to show.
 */
public class SendMessageResult {

    private boolean success;

    private String reason;

    private Message message;

    public SendMessageResult(boolean success, String reason, Message message) {
        this.success = success;
        this.reason = reason;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getReason() {
        return reason;
    }

    public Message getMessage() {
        return message;
    }
}
