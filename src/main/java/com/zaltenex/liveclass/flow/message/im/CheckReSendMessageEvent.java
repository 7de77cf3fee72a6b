package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Asks the user whether to send a failed IM message again: the message's id (sequence) and the
 * uid of the conversation it was sent to (childId).
 */
public class CheckReSendMessageEvent extends BaseMessage {

    private long sequence;

    private long childId;

    public CheckReSendMessageEvent(long sequence, long childId) {
        this.sequence = sequence;
        this.childId = childId;
    }

    public long getSequence() {
        return sequence;
    }

    public long getChildId() {
        return childId;
    }
}
