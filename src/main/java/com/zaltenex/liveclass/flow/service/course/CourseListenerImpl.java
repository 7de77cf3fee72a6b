/*
 * No-op implementation of every CourseListener callback, so a caller can subclass it and override
 * only the notifications it needs.
 */
package com.zaltenex.liveclass.flow.service.course;

/**
 * All eight methods have empty bodies, so an instance registered as-is receives notifications and
 * does nothing with them.
 */
public class CourseListenerImpl implements CourseListener {
    @Override
    public void onCourseNameChanged(String classTitle) {
    }

    @Override
    public void onTeacherUidChanged(int uid) {
    }

    @Override
    public void onCourseTitleChanged(String courseTitle) {
    }

    @Override
    public void onMyUidChanged(int myUid) {
    }

    @Override
    public void onVideoEnabledChanged(boolean videoEnabled) {
    }

    @Override
    public void onOnlineCountChanged(int onlineCount) {

    }

    @Override
    public void onLocalChatEnabledChanged(boolean localChatEnabled) {
    }

    @Override
    public void onTeacherNameChanged(String teacherName) {

    }
}
