/*
 * Carries one boolean saying whether unread items exist, set once in the constructor and read
 * through getUnread.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: IM通知更新未读
 */

public class UpdateUnreadEvent extends BaseMessage {
    private boolean unread;

    public UpdateUnreadEvent(boolean unread) {
        this.unread = unread;
    }

    public boolean getUnread() {
        return this.unread;
    }
}
