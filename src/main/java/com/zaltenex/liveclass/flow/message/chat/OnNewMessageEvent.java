/*
 * Stores one UserChatInfo at construction and returns it from its getter; unlike the BaseMessage
 * events, this class extends only Object.
 */
package com.zaltenex.liveclass.flow.message.chat;

import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

/**
 * Message: 来自IM新消息回调
 */

public class OnNewMessageEvent {
    private UserChatInfo userChatInfo;

    public OnNewMessageEvent(UserChatInfo userChatInfo) {
        this.userChatInfo = userChatInfo;
    }

    public UserChatInfo getUserChatInfo() {
        return this.userChatInfo;
    }
}
