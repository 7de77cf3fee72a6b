/*
 * Pairs a view that reacts to screen-orientation changes with its presenter; the view side adds
 * one orientation callback to the shared MVP view contract.
 */
package com.zaltenex.liveclass.view.other.portraitlayout;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

/**
 * <p>
 * PortraitLayout相关的Contract
 */
public class PortraitLayoutContract {

    public interface View extends IView<Presenter> {

        /**
         *
         * 屏幕方向变化
         *
         * @param orientation
         */
        void onOrientationChanged(ScreenOrientation orientation);
    }

    public interface Presenter extends IPresenter<View> {
    }
}
