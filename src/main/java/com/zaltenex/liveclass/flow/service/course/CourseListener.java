/*
 * Callback contract for course-state changes: CourseService calls each method only when the
 * matching value actually changes, passing the new value.
 */
package com.zaltenex.liveclass.flow.service.course;

public interface CourseListener {
    void onCourseNameChanged(String classTitle);

    void onTeacherUidChanged(int uid);

    void onCourseTitleChanged(String courseTitle);

    void onMyUidChanged(int myUid);

    void onVideoEnabledChanged(boolean videoEnabled);

    void onOnlineCountChanged(int onlineCount);

    void onLocalChatEnabledChanged(boolean localChatEnabled);

    void onTeacherNameChanged(String teacherName);
}
