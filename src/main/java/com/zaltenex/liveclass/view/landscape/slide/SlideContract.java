/*
 * Pairs the landscape side panel view, which shows, hides and reports its visibility, with a
 * presenter that adds nothing to IPresenter.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class SlideContract {

    interface View extends IView<Presenter> {
        void showSlide(boolean animated);
        void hideSlide(boolean animated);
        boolean isSlideShown();
    }

    public interface Presenter extends IPresenter<View> {

    }
}
