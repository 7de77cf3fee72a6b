/*
 * Empty adapter for MediaListener: every callback, including the preview ones, does nothing, so a
 * listener can extend it and override only the stream, audio or preview events it needs.
 */
package com.zaltenex.liveclass.flow.service.media;

import com.duowan.mobile.mediaproxy.VideoPreview;

public class MediaListenerImpl implements MediaListener {

    /**
     * MediaService fills sid, businessMap and infoType with the sub-sid, app id and stream number
     * it decodes from the stream ids.
     */
    @Override
    public void onVideoStreamArrived(long s1, long s2, long sid, int businessMap, int infoType) {

    }

    @Override
    public void onVideoStreamStarted(long s1, long s2) {

    }

    @Override
    public void onVideoStreamStopped(long s1, long s2) {

    }

    @Override
    public void onVideoDecoderInfo(long s1, long s2, int decoder) {

    }

    @Override
    public void onAudioSpeakerChanged(int uid, int volume) {

    }

    @Override
    public void onAudioVolumeChanged(int uid, int volume) {

    }

    @Override
    public void onPreviewCreated(VideoPreview videoPreview) {

    }

    @Override
    public void onPreviewStopped() {

    }
}
