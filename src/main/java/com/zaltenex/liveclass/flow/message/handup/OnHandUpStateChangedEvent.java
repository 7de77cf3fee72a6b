/*
 * Pairs a HandUpState with the BaseMessage type: the constructor stores the state and
 * getHandUpState returns that same reference, whatever object the sender passed.
 */
package com.zaltenex.liveclass.flow.message.handup;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.HandUpState;

/**
 * Message: 举手（连麦）状态改变
 */

public class OnHandUpStateChangedEvent extends BaseMessage {
    private HandUpState handUpState;

    public OnHandUpStateChangedEvent(HandUpState handUpState) {
        this.handUpState = handUpState;
    }

    public HandUpState getHandUpState() {
        return handUpState;
    }
}
