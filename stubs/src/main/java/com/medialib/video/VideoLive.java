// Stand-in for the media SDK's local-camera part (IMediaVideo.getVideoLive): holds the one
// IVideoLiveCallback that the camera calls of IMediaVideo report to.
package com.medialib.video;

public class VideoLive {

    private volatile IVideoLiveCallback callback;

    /**
     * Replaces the callback; null stops the reports.
     */
    public void setVideoLiveCallback(IVideoLiveCallback callback) {
        this.callback = callback;
    }

    public IVideoLiveCallback getVideoLiveCallback() {
        return callback;
    }
}
