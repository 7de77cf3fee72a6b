/*
 * Declares the MVP pair for a camera window: the view reports its slot and orientation and shows
 * name, time, volume and video, while the presenter decides what to play.
 */
package com.zaltenex.liveclass.view.app.camera;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.view.app.AppSlot;

/**
 * 视频摄像头
 */
public class CameraContract {

    public interface Presenter extends IPresenter<View> {

        /**
         * Re-runs the stream lookup for the current user and then shows, plays or hides the view.
         */
        void refreshVideo();

    }

    public interface View extends IView<Presenter> {

        /**
         * 获取窗口所在的位置
         */
        AppSlot getAppSlot();

        /**
         * 获取屏幕方向
         */
        ScreenOrientation getScreenOrientation();

        /**
         * 设置用户名称
         */
        void setName(String name);

        /**
         * 设置使用时长
         */
        void setTime(String timeStr);

        /**
         * 设置音量
         */
        void setVolume(int volume);

        /**
         * 显示界面
         */
        void show();

        /**
         * 隐藏界面
         */
        void hide();

        /**
         * 播放视频
         */
        void playVideo(long uid, long subStreamId);

        /**
         * 停止视频
         */
        void stopVideo();

    }

}
