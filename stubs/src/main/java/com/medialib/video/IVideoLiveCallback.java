// Stand-in for the media SDK's local-camera callback, set through VideoLive.setVideoLiveCallback.
package com.medialib.video;

import com.duowan.mobile.mediaproxy.CameraStatusListener;
import com.duowan.mobile.mediaproxy.VideoPreview;

public interface IVideoLiveCallback {

    void onPreviewCreated(VideoPreview videoPreview);

    void onPreviewStartSuccess();

    void onPreviewStartFailed();

    void onPreviewStopped();

    void onOpenCameraFailed(CameraStatusListener.FailReason failReason, String msg);

    void onVideoRecordStarted();

    void onVideoRecordStopped();
}
