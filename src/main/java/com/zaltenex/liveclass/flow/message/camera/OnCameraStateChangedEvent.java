/*
 * Reports a new CameraState from the liveclass model; unlike the boolean camera events, it holds a
 * CameraState object, which its getter returns unchanged.
 */
package com.zaltenex.liveclass.flow.message.camera;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.CameraState;

/**
 * 相机状态改变事件
 */
public class OnCameraStateChangedEvent extends BaseMessage {

    private CameraState cameraState;

    public OnCameraStateChangedEvent(CameraState cameraState) {
        this.cameraState = cameraState;
    }

    public CameraState getCameraState() {
        return cameraState;
    }
}
