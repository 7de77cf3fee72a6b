/*
 * Reports whether local chat is enabled, through one boolean fixed when the event is built.
 */
package com.zaltenex.liveclass.flow.message;

public class OnLocalChatEnableEvent extends BaseMessage {

    private boolean localChatEnable;

    public OnLocalChatEnableEvent(boolean localChatEnable) {
        this.localChatEnable = localChatEnable;
    }

    public boolean getLocalChatEnable() {
        return localChatEnable;
    }
}
