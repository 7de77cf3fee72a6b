/*
 * Carries the id of the class to join as a long; nothing rejects zero or negative ids.
 */
package com.zaltenex.liveclass.flow.message.activity;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * 加入新课程
 */
public class JoinNewClassEvent extends BaseMessage {

    private long classId;

    public JoinNewClassEvent(long classId) {
        this.classId = classId;
    }

    public long getClassId() {
        return classId;
    }
}
