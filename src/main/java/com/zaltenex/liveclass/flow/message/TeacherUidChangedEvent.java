/*
 * Holds a changed teacher uid as an int in a private field.
 */
package com.zaltenex.liveclass.flow.message;

public class TeacherUidChangedEvent extends BaseMessage {

    private int teacherUid;

    public TeacherUidChangedEvent(int teacherUid) {
        this.teacherUid = teacherUid;
    }
}
