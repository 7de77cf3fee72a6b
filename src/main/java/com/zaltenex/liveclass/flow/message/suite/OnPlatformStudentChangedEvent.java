package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import java.util.List;

/**
 * The uids of the students on the platform (with camera).
 */
public class OnPlatformStudentChangedEvent extends BaseMessage {

    private List<Integer> studentIds;

    public OnPlatformStudentChangedEvent(List<Integer> studentIds) {
        this.studentIds = studentIds;
    }

    public List<Integer> getStudentIds() {
        return studentIds;
    }
}
