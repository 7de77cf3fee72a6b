/*
 * Counterpart of OnClassroomBehaviorBegin: holds only the integer type of the behaviour that
 * stopped, set once in the constructor.
 */
package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * A classroom behaviour has ended (1 = hand up).
 */
public class OnClassroomBehaviorEnd extends BaseMessage {

    private int behaviorType;

    public OnClassroomBehaviorEnd(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public int getBehaviorType() {
        return behaviorType;
    }
}
