package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import java.util.Map;

/**
 * My class permissions have changed: permission key (5 = camera) to granted.
 */
public class OnClassPermissionChangedEvent extends BaseMessage {

    private Map<Integer, Boolean> permissions;

    public OnClassPermissionChangedEvent(Map<Integer, Boolean> permissions) {
        this.permissions = permissions;
    }

    public Map<Integer, Boolean> getPermissions() {
        return permissions;
    }
}
