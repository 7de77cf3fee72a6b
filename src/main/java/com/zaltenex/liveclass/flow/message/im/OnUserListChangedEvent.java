/*
 * Carries a list of im User objects for the room; the list is kept by reference, so the getter
 * returns the exact list the constructor received.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.im.User;
import com.zaltenex.liveclass.flow.message.BaseMessage;

import java.util.List;

/**
 * Message: 房间用户列表回调
 */

public class OnUserListChangedEvent extends BaseMessage {
    private List<User> users;

    public OnUserListChangedEvent(List<User> users) {
        this.users = users;
    }

    public List<User> getUsers() {
        return this.users;
    }
}
