/*
 * Reports the current camera permission result as one boolean, true when granted, fixed at
 * construction and read through getPermissionGranted.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;

public class OnCameraPermissionChangedEvent extends BaseMessage {

    private boolean permissionGranted;

    public OnCameraPermissionChangedEvent(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
    }

    public boolean getPermissionGranted() {
        return permissionGranted;
    }
}
