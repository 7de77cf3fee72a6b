// Stand-in for the media SDK's camera status types: why the camera could not be opened.
package com.duowan.mobile.mediaproxy;

public interface CameraStatusListener {

    enum FailReason {
        /** The capture was started before videoLivePrepareCustom set it up. */
        NOT_PREPARED
    }
}
