/*
 * Declares the mic countdown MVP pair: the view can be shown or hidden, and the presenter adds
 * nothing beyond IPresenter.
 */
package com.zaltenex.liveclass.view.portrait.miccontrol;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

/**
 * 连麦控制器
 *
 */
public class MicControlContract {
    interface View extends IView<Presenter> {
        void show();

        void hide();
    }

    public interface Presenter extends IPresenter<View> {
    }
}
