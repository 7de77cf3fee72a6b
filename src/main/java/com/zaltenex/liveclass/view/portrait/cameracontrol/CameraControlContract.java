package com.zaltenex.liveclass.view.portrait.cameracontrol;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

/**
 * Camera Control
 */

public class CameraControlContract {
    /**
     * Package-private, so only classes in this package can implement the view side of this
     * contract.
     */
    interface View extends IView<Presenter> {
        /**
         * Show prompt for opening camera
         */
        void showOpenCameraPrompt();

        /**
         * Dismiss popup window
         */
        void dismissPopup();
    }

    public interface Presenter extends IPresenter<View> {
    }
}
