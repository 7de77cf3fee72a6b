/*
 * Pairs a course view that shows or hides a page by URL with a presenter bound to it through
 * attachView.
 */
package com.zaltenex.liveclass.view.app.course;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class CourseContract {
    interface View extends IView<Presenter> {
        void showCourse(String url);

        void hideCourse();
    }

    public interface Presenter extends IPresenter<View> {
    }
}
