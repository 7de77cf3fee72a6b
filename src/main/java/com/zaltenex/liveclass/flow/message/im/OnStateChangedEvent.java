/*
 * Wraps one IMState value as a BaseMessage; the constructor stores it and getImState returns it,
 * with no other method that changes it.
 */
package com.zaltenex.liveclass.flow.message.im;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.IMState;

/**
 * Message: IM状态改变
 */

public class OnStateChangedEvent extends BaseMessage {
    private IMState imState;

    public OnStateChangedEvent(IMState imState) {
        this.imState = imState;
    }

    public IMState getImState() {
        return imState;
    }
}
