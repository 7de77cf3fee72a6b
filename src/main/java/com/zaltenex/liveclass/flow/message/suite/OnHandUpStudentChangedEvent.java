package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import java.util.List;

/**
 * The uids of the students whose hand is up.
 */
public class OnHandUpStudentChangedEvent extends BaseMessage {

    private List<Integer> studentIds;

    public OnHandUpStudentChangedEvent(List<Integer> studentIds) {
        this.studentIds = studentIds;
    }

    public List<Integer> getStudentIds() {
        return studentIds;
    }
}
