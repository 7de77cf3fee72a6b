/*
 * Carries only the integer type of the behaviour that started, fixed in the constructor;
 * OnClassroomBehaviorEnd carries the same type when it stops.
 */
package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * A classroom behaviour has begun (1 = hand up).
 */
public class OnClassroomBehaviorBegin extends BaseMessage {

    private int behaviorType;

    public OnClassroomBehaviorBegin(int behaviorType) {
        this.behaviorType = behaviorType;
    }

    public int getBehaviorType() {
        return behaviorType;
    }
}
