/*
 * Android widget for one camera window, holding a placeholder, a video surface, a name and time
 * overlay, and an optional volume wave shown while no video plays. Tapping the display posts
 * ChangeMainDisplayEvent so the app can ask to become the main display. Slot, orientation and
 * showing changes from AppView all recompute the buttons through updateDisplayLayout. The close
 * and show-right buttons hide and restore the display area. setPresenter must come before destroy,
 * orientation changes or a show-right click, as these call the presenter.
 */
package com.zaltenex.liveclass.view.app.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.Constant;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.view.app.AppHolder;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.AppView;
import com.zaltenex.liveclass.widget.VideoView;
import com.zaltenex.liveclass.widget.VolumeWave;

/**
 * 视频摄像头
 */
public class CameraView extends AppView implements CameraContract.View {

    /**
     * 控制逻辑处理
     */
    protected CameraContract.Presenter presenter;

    protected View rootView;
    protected View displayView;
    protected AppHolder holder;
    protected VideoView videoView;

    protected View infoLayout;
    protected TextView nameText;
    protected TextView timeText;
    protected VolumeWave volumeWave;
    /**
     * Subclasses turn this on to show the volume wave while no video is playing.
     */
    protected boolean volumeEnabled = false;

    public CameraView(Context context) {
        super(context);
        // Windows start hidden with playback stopped until the presenter finds something to show.
        hide();
    }

    @Override
    public void initView(Context context) {
        CLog.info("LC:CameraView", "onCreateView");

        final LayoutInflater inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(R.layout.lc_app_camera, this, true);

        displayView = rootView.findViewById(R.id.lc_app_camera_display);
        displayView.setClickable(true);
        // Only useful when not in Main: onAppSlotChanged turns clickability off for the Main slot.
        displayView.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RxBus.getDefault().post(new ChangeMainDisplayEvent(getAppType()));
                    }
                });

        holder = (AppHolder) rootView.findViewById(R.id.lc_app_camera_holder);
        holder.show();

        videoView = (VideoView) rootView.findViewById(R.id.lc_app_camera_video);
        videoView.setScaleMode(Constant.ScaleMode.AspectFit);
        videoView.setCallback(
                new VideoView.Callback() {
                    @Override
                    public void onVideoStateChanged(boolean hasVideo) {
                        // Once video appears the wave is hidden; losing video does not bring it
                        // back until the next setVolume.
                        if (volumeEnabled) {
                            if (hasVideo) {
                                hideVolume();
                            }
                        }
                    }
                });

        infoLayout = rootView.findViewById(R.id.lc_app_camera_info_layout);
        // The info overlay stays hidden until setName or setTime first writes to it.
        infoLayout.setVisibility(View.GONE);

        nameText = (TextView) rootView.findViewById(R.id.lc_app_camera_name);
        timeText = (TextView) rootView.findViewById(R.id.lc_app_camera_time);
        volumeWave = (VolumeWave) rootView.findViewById(R.id.lc_app_camera_volume);
        volumeWave.setVisibility(View.GONE);
    }

    public void setPresenter(CameraContract.Presenter presenter) {
        this.presenter = presenter;
        // Attaching hands this view to the presenter so its event callbacks can drive it.
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        // Detaching first means presenter events no longer reach this view while it tears down.
        presenter.detachView();
        stopVideo();
        hideVolume();
    }

    protected void setVolumeEnable(boolean enabled) {
        this.volumeEnabled = enabled;
    }

    @Override
    public void show() {
        show2();

        showDisplay();

        // Clears the name and time on every show so text from an earlier user does not linger.
        resetInfo();

        setShowing(true);
    }

    @Override
    public void hide() {
        hide2();

        stopVideo();

        setShowing(false);
    }

    private void resetInfo() {
        infoLayout.setVisibility(View.GONE);
        nameText.setText("");
        timeText.setText("");

        // With volume enabled, a fresh window shows a flat wave at level 0.
        if (volumeEnabled) {
            showVolume(0);
        } else {
            hideVolume();
        }
    }

    private void showInfoLayout() {
        infoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setName(String name) {
        showInfoLayout();
        nameText.setText(name);
    }

    @Override
    public void setTime(String timeStr) {
        showInfoLayout();
        timeText.setText(timeStr);
    }

    @Override
    public void playVideo(long audioStreamId, long videoStreamId) {
        videoView.play(audioStreamId, videoStreamId);
    }

    @Override
    public void stopVideo() {
        videoView.stop();
    }

    /**
     * 设置音量
     *
     * @param volume [0, 100]
     */
    @Override
    public void setVolume(int volume) {
        // Ignored unless volume is enabled; while video plays the wave is kept hidden instead.
        if (volumeEnabled) {
            if (videoView.hasVideo()) {
                hideVolume();
            } else {
                showVolume(volume);
            }
        }
    }

    private void showVolume(int volume) {
        volumeWave.setVisibility(View.VISIBLE);
        volumeWave.start();
        // Maps the 0–100 range to a 0–1 height, so volume 50 becomes 0.5.
        volumeWave.setWaveHeight(volume / 100.0f);
    }

    private void hideVolume() {
        volumeWave.stop();
        volumeWave.setVisibility(View.GONE);
    }

    @Override
    protected void onShowingChanged(boolean showing) {
        updateDisplayLayout();
    }

    @Override
    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
        updateDisplayLayout();
        presenter.refreshVideo();
    }

    @Override
    protected void onAppSlotChanged(AppSlot appSlot) {
        // Clicking would ask to become the main display, which is pointless when already in Main.
        displayView.setClickable(appSlot != AppSlot.Main);
        updateDisplayLayout();
    }

    @Override
    protected void onCloseClicked() {
        // Closing hides only the display area and stops playback; the window itself stays showing.
        updateButtons(false, false, true);
        hideDisplay();
        stopVideo();
    }

    @Override
    protected void onShowLeftClicked() {
        // do nothing
    }

    @Override
    protected void onShowRightClicked() {
        updateButtons(true, false, false);
        // Close stopped playback, so the presenter must look up and play the stream again.
        showDisplay();
        presenter.refreshVideo();
    }

    private void showDisplay() {
        displayView.setVisibility(View.VISIBLE);
    }

    private void hideDisplay() {
        displayView.setVisibility(View.GONE);
    }

    private boolean isDisplayVisible() {
        return displayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Main slot and landscape get no buttons; otherwise the buttons depend on whether the display
     * area is open, mirroring the close and show-right handlers.
     */
    private void updateDisplayLayout() {
        final AppSlot appSlot = getAppSlot();
        if (appSlot == AppSlot.Main) {
            updateButtons(false, false, false);
            return;
        }

        final ScreenOrientation orientation = getScreenOrientation();
        if (orientation == ScreenOrientation.Landscape) {
            updateButtons(false, false, false);
            return;
        }

        boolean displayVisible = isDisplayVisible();
        if (displayVisible) {
            updateButtons(true, false, false);
        } else {
            updateButtons(false, false, true);
        }
    }

}
