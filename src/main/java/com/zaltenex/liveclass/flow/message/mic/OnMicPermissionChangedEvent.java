/*
 * Carries a boolean saying whether mic permission is held after the change, stored at construction
 * and read back through getMicPermission.
 */
package com.zaltenex.liveclass.flow.message.mic;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Message: 给与/取消上麦权限
 */

public class OnMicPermissionChangedEvent extends BaseMessage {
    private boolean micPermission;

    public OnMicPermissionChangedEvent(boolean micPermission) {
        this.micPermission = micPermission;
    }

    public boolean getMicPermission() {
        return micPermission;
    }
}
