/*
 * Reports whether a teacher's camera is open, keyed by teacher uid; unlike most events here, it
 * does not extend BaseMessage.
 */
package com.zaltenex.liveclass.flow.message;

public class OnTeacherCameraChangedEvent {

    private long teacherUid;

    private boolean cameraOpen;

    public OnTeacherCameraChangedEvent(long teacherUid, boolean cameraOpen) {
        this.teacherUid = teacherUid;
        this.cameraOpen = cameraOpen;
    }

    public long getTeacherUid() {
        return teacherUid;
    }

    public boolean getCameraOpen() {
        return cameraOpen;
    }
}
