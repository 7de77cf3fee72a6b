/*
 * Contract whose view shows or hides a prompt to switch orientation, driven by its presenter.
 */
package com.zaltenex.liveclass.view.portrait.whiteboardcontrol;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class WhiteboardControlContract {

    public interface Presenter extends IPresenter<View> {
    }

    interface View extends IView<Presenter> {
        void showOrientationPrompt();
        void hideOrientationPrompt();
    }
}
