package com.zaltenex.liveclass.flow.service.chat;

/**
 * Callbacks of ChatService, on the main thread.
 */
public interface ChatListener {

    /**
     * Chat was switched on or off for the whole class.
     */
    void onChatEnabledChanged(boolean enabled);

    /**
     * My own chat permission changed; the argument is whether I may chat now (true after I am
     * unmuted, false after I am muted).
     */
    void onChatMuteChanged(boolean myChatEnabled);

    /**
     * The least interval between two messages of a user changed, in seconds.
     */
    void onUserCountChanged(int interval);

    /**
     * The longest message allowed changed, in characters.
     */
    void onMessageCountChanged(int count);

    /**
     * The server refused my message: 8 = not yet allowed to speak (too short in class),
     * 12 = filtered content.
     */
    void onSpeakerChanged(int limitCode);

    void onChatMessageReceived(UserChatInfo info);
}
