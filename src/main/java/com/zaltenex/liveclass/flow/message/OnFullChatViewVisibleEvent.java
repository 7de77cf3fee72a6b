/*
 * Reports whether the full chat view is visible, carrying one boolean that is set once in the
 * constructor.
 */
package com.zaltenex.liveclass.flow.message;

public class OnFullChatViewVisibleEvent extends BaseMessage {

    private boolean fullChatViewVisible;

    public OnFullChatViewVisibleEvent(boolean fullChatViewVisible) {
        this.fullChatViewVisible = fullChatViewVisible;
    }

    public boolean getFullChatViewVisible() {
        return fullChatViewVisible;
    }
}
