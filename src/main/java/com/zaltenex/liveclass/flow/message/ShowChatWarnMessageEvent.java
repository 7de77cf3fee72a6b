/*
 * Carries a chat warning text to show; null or empty strings are stored as given.
 */
package com.zaltenex.liveclass.flow.message;

public class ShowChatWarnMessageEvent extends BaseMessage {

    private String message;

    public ShowChatWarnMessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
