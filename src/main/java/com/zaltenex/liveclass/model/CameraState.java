package com.zaltenex.liveclass.model;

/**
 * State of my camera: None before any permission is known, Disable without permission.
 */
public enum CameraState {
    None,
    Open,
    Close,
    Disable,
}
