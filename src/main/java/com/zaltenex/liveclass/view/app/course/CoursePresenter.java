/*
 * Chooses which course page URL the view loads. It reacts to suite login, class start and class
 * end callbacks, and hides the page on whiteboard errors. The constructor registers both
 * listeners, and attachView loads the not-started page unless the course service reports
 * recording. Later callbacks reach the view only while it is attached. destroy must be called to
 * unregister the listeners, because detachView alone leaves them registered.
 */
package com.zaltenex.liveclass.view.app.course;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.whiteboard.WhiteboardListener;
import com.zaltenex.whiteboard.WhiteboardListenerImpl;
import com.zaltenex.whiteboard.WhiteboardService;

public class CoursePresenter implements CourseContract.Presenter {
    private CourseService courseService;
    private SuiteService suiteService;
    private WhiteboardService whiteboardService;
    private CourseContract.View view;

    private SuiteListener suiteListener;
    private WhiteboardListener whiteboardListener;

    public CoursePresenter(CourseService courseService,
                           SuiteService suiteService,
                           WhiteboardService whiteboardService) {
        this.courseService = courseService;
        this.suiteService = suiteService;
        this.whiteboardService = whiteboardService;

        // A login with result 0 and a nonzero teacher uid, or a class start, loads the started
        // page; a class end loads the ended page.
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onLoginResult(int result) {
                if (result == 0) {
                    if (CoursePresenter.this.suiteService.getTeacherUid() != 0) {
                        showTeacherCourse();
                    }
                }
            }

            @Override
            public void onClassStarted(int uid) {
                showTeacherCourse();
            }

            @Override
            public void onClassEnded(int uid) {
                showStudentCourse();
            }
        };
        this.suiteService.addListener(suiteListener);

        // Any whiteboard error blanks the course page; the null check keeps errors that arrive
        // before attach or after detach from failing.
        whiteboardListener = new WhiteboardListenerImpl() {
            @Override
            public void onError(String error) {
                if (CoursePresenter.this.view != null) {
                    CoursePresenter.this.view.hideCourse();
                }
            }
        };
        this.whiteboardService.addListener(whiteboardListener);
    }

    @Override
    public void attachView(CourseContract.View view) {
        this.view = view;

        // While recording, nothing is loaded here, so the page stays empty until a suite callback
        // picks a URL.
        if (!courseService.isRecording()) {
            showDefaultCourse();
        }
    }

    @Override
    public void detachView() {
        // Every callback path checks for null, so after this they do nothing until a view is
        // attached again.
        this.view = null;
    }

    @Override
    public void destroy() {
        suiteService.removeListener(suiteListener);
        suiteListener = null;

        whiteboardService.removeListener(whiteboardListener);
        whiteboardListener = null;
    }

    /**
     * There is no null check here; this is only reached from attachView, right after the view is
     * stored.
     */
    private void showDefaultCourse() {
        view.showCourse(courseService.getStateUrlNotStarted());
    }

    private void showTeacherCourse() {
        if (view == null) {
            return;
        }
        view.showCourse(courseService.getStateUrlStarted());
    }

    private void showStudentCourse() {
        if (view == null) {
            return;
        }
        view.showCourse(courseService.getStateUrlEnded());
    }
}
