/*
 * Holds the new whiteboard permissions as a single long of bit flags, set once in the constructor;
 * getPermissions returns the whole mask unchanged.
 */
package com.zaltenex.liveclass.flow.message.permission;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * My whiteboard permissions (WhiteboardAuth bits) have changed.
 */
public class WhiteboardPermissionChangedEvent extends BaseMessage {

    private long permissions;

    public WhiteboardPermissionChangedEvent(long permissions) {
        this.permissions = permissions;
    }

    public long getPermissions() {
        return permissions;
    }
}
