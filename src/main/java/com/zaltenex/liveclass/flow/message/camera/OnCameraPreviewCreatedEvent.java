package com.zaltenex.liveclass.flow.message.camera;

import com.duowan.mobile.mediaproxy.VideoPreview;
import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 相机预览创建事件
 */
public class OnCameraPreviewCreatedEvent extends BaseMessage {

    private VideoPreview videoPreview;

    /**
     * Carries the preview that was created, which receivers hand to their view.
     */
    public OnCameraPreviewCreatedEvent(VideoPreview videoPreview) {
        this.videoPreview = videoPreview;
    }

    public VideoPreview getVideoPreview() {
        return videoPreview;
    }
}
