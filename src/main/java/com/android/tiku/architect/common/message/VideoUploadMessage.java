package com.android.tiku.architect.common.message;

/**
 * Hands the course player's watch-time data to the upload side.
 */
public class VideoUploadMessage extends BaseMessage<VideoUploadMessage.Type> {

    public enum Type {
        VIDEO_ACTIVITY_PASS_DATA
    }

    public VideoUploadMessage(Type type) {
        super(type);
    }
}
