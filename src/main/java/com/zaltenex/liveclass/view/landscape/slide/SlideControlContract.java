/*
 * Pairs a control view that is only shown or hidden with a presenter that adds no methods of its
 * own.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class SlideControlContract {

    interface View extends IView<Presenter> {
        void showControl();
        void hideControl();
    }

    public interface Presenter extends IPresenter<View> {

    }
}
