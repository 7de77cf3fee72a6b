/*
 * Pairs a camera-preview presenter with its view in an MVP contract. The presenter answers two
 * camera queries and starts or stops the preview. The view takes the video surface, name, elapsed
 * time and volume, toggles its visibility and layout, and reports its slot and orientation.
 */
package com.zaltenex.liveclass.view.app.preview;

import com.duowan.mobile.mediaproxy.VideoPreview;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.view.app.AppSlot;

public interface PreviewContract {
    interface Presenter extends IPresenter<View> {
        boolean isCameraOpen();

        boolean isPreviewing();

        void startPreview();

        void stopPreview();
    }

    interface View extends IView<Presenter> {
        void setVideoPreview(VideoPreview videoPreview);

        void removeVideoPreview();

        void setName(String name);

        void showPreview();

        void hidePreview();

        void setTime(String time);

        void setVolume(int value);

        void setPreviewVisible(boolean visible);

        void refreshLayout();

        AppSlot getAppSlot();

        ScreenOrientation getScreenOrientation();
    }
}
