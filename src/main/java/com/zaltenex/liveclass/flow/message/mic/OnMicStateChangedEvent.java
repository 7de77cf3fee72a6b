/*
 * Wraps a MicState value as a BaseMessage; the constructor stores the reference and getMicState
 * returns it, so the event carries whatever state the sender chose.
 */
package com.zaltenex.liveclass.flow.message.mic;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.MicState;

/**
 * Message: 上下麦状态改变
 */

public class OnMicStateChangedEvent extends BaseMessage {
    private MicState micState;

    public OnMicStateChangedEvent(MicState micState) {
        this.micState = micState;
    }

    public MicState getMicState() {
        return micState;
    }
}
