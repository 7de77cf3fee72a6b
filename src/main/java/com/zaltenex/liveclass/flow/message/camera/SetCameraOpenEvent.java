/*
 * Asks for the camera to be opened or closed, where true means open, as set in the constructor.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;

public class SetCameraOpenEvent extends BaseMessage {

    private boolean cameraOpen;

    public SetCameraOpenEvent(boolean cameraOpen) {
        this.cameraOpen = cameraOpen;
    }

    public boolean getCameraOpen() {
        return cameraOpen;
    }

}
