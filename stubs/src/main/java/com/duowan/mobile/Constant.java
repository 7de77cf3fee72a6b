// Stand-in for the media SDK's constants: the video scale mode, the camera to open and the capture
// rotation.
package com.duowan.mobile;

public class Constant {

    public enum ScaleMode {
        AspectFit
    }

    public enum CameraType {
        FACING_FRONT
    }

    public enum RotationAngle {
        ROTATION_0
    }
}
