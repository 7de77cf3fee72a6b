/*
 * Declares the whiteboard presenter-view pair. The presenter exposes the whiteboard service and a
 * call to replay known video progress. The view offers panel visibility, its slot and orientation,
 * and the audio and video indicators that the presenter drives.
 */
package com.zaltenex.liveclass.view.app.whiteboard;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.whiteboard.WhiteboardService;

public class WhiteboardContract {

    public interface Presenter extends IPresenter<View> {

        void showVideo();

        WhiteboardService getWhiteboardService();

    }

    interface View extends IView<Presenter> {

        void show();

        void showPlaceholder();

        void hide();

        AppSlot getAppSlot();

        ScreenOrientation getScreenOrientation();

        void setAudioPlaying(boolean playing);

        void showAudioPaused();

        void showVideoProgress(long curTime, long totalTime);

        void showVideoFrame();

        void hideVideoFrame();

    }

}
