/*
 * Holds the edusdk User passed to its constructor and returns that same reference from getUser; no
 * setter exists.
 */
package com.zaltenex.liveclass.flow.message.growth;

import com.zaltenex.edusdk.User;
import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 获取用户信息
 */

public class OnUserInfoEvent extends BaseMessage {
    private User user;

    public OnUserInfoEvent(User user) {
        this.user = user;
    }

    public User getUser() {
        return this.user;
    }
}
