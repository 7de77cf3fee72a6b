package com.zaltenex.liveclass.flow.message;

/**
 * A video stream (group and stream id) has stopped.
 */
public class OnVideoStopEvent extends BaseMessage {

    private long groupId;

    private long streamId;

    public OnVideoStopEvent(long groupId, long streamId) {
        this.groupId = groupId;
        this.streamId = streamId;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getStreamId() {
        return streamId;
    }
}
