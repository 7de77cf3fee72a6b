package com.zaltenex.liveclass.flow.message;

/**
 * Decoder information of one video stream (group and stream id as MediaService gets them).
 */
public class OnVideoDecoderEvent extends BaseMessage {

    private long groupId;

    private long streamId;

    private int decoderInfo;

    public OnVideoDecoderEvent(long groupId, long streamId, int decoderInfo) {
        this.groupId = groupId;
        this.streamId = streamId;
        this.decoderInfo = decoderInfo;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getStreamId() {
        return streamId;
    }

    public int getDecoderInfo() {
        return decoderInfo;
    }
}
