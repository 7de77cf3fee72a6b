/*
 * Carries the requested mic state as a boolean, true for open, stored by the constructor and read
 * through getMicOpen.
 */
package com.zaltenex.liveclass.flow.message.mic;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 设置上/下麦状态
 */

public class SetMicOpenEvent extends BaseMessage {
    private boolean micOpen;

    public SetMicOpenEvent(boolean micOpen) {
        this.micOpen = micOpen;
    }

    public boolean getMicOpen() {
        return micOpen;
    }
}
