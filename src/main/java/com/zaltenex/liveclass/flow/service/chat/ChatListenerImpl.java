/*
 * Empty bodies for all six ChatListener callbacks, so a listener can subclass this and override
 * only the callbacks it needs.
 */
package com.zaltenex.liveclass.flow.service.chat;

public class ChatListenerImpl implements ChatListener {

    @Override
    public void onChatEnabledChanged(boolean enabled) {

    }

    @Override
    public void onChatMuteChanged(boolean myChatEnabled) {

    }

    @Override
    public void onUserCountChanged(int interval) {

    }

    @Override
    public void onMessageCountChanged(int count) {

    }

    @Override
    public void onSpeakerChanged(int limitCode) {

    }

    /**
     * ChatService calls this both for others' messages and, right after sending, for my own
     * message.
     */
    @Override
    public void onChatMessageReceived(UserChatInfo info) {

    }
}
