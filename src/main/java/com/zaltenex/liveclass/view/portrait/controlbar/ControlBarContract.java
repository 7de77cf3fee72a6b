/*
 * The presenter adds nothing to IPresenter. The view offers toggleBar and setBarVisible, and for
 * each of the three buttons an on, an off and a disabled state, each set by its own call.
 */
package com.zaltenex.liveclass.view.portrait.controlbar;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

/**
 * Portrait control bar with the hand-up, mic and camera buttons.
 */
public class ControlBarContract {
    public interface Presenter extends IPresenter<View> {
    }

    interface View extends IView<Presenter> {
        void toggleBar();

        void setBarVisible(boolean visible);

        void setHandUpOn();

        void setHandUpOff();

        void setHandUpDisabled();

        void setMicOn();

        void setMicOff();

        void setMicDisabled();

        void setCameraOn();

        void setCameraOff();

        void setCameraDisabled();
    }
}
