package com.zaltenex.liveclass.flow.message;

/**
 * A video stream (group and stream id) has started and can be shown.
 */
public class ShowVideoEvent extends BaseMessage {

    private long groupId;

    private long streamId;

    public ShowVideoEvent(long groupId, long streamId) {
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
