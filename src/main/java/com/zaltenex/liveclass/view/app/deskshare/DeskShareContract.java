/*
 * Defines how the desk-share presenter and view talk. The view reports its slot and screen
 * orientation, and it can show, hide, play a time range or stop video when told to.
 */
package com.zaltenex.liveclass.view.app.deskshare;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.view.app.AppSlot;

public class DeskShareContract {
    public interface View extends IView<Presenter> {
        AppSlot getAppSlot();

        ScreenOrientation getScreenOrientation();

        void showDesk();

        void hideDesk();

        void setVideoTime(long start, long end);

        void stopVideo();
    }

    public interface Presenter extends IPresenter<View> {
        void refreshApp();
    }
}
