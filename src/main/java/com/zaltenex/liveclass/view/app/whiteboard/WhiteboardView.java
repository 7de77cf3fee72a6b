/*
 * Android panel that hosts the shared whiteboard drawing surface, plus audio and video indicators
 * for the current frame. initView inflates the layout and wires a clickable cover that asks to
 * become the main display. It also creates a drawing sub-surface sized to the landscape layout and
 * subscribes to lifecycle events tagged with this view. setPresenter must run after initView,
 * because it passes that surface to the whiteboard service. The presenter then drives the holder
 * image and the VideoView. Slot, orientation and showing changes all go through updateLayout.
 */
package com.zaltenex.liveclass.view.app.whiteboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.mobile.Constant;
import com.zaltenex.ghost.model.ActivityEvent;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.glove.GloveSubView;
import com.zaltenex.glove.GloveView;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OnLiveClassActivityEvent;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.app.AppHolder;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;
import com.zaltenex.liveclass.widget.VideoView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WhiteboardView extends AppView implements WhiteboardContract.View {

    private WhiteboardContract.Presenter presenter;

    private AppHolder holder;
    private VideoView videoView;

    private GloveView gloveView;
    private GloveSubView gloveSubView;

    private View displayView;

    public WhiteboardView(Context context) {
        super(context);
        setColor(getResources().getColor(R.color.lc_color_teacher));
        setIcon(R.drawable.lc_btn_content_wb);
        setLeftButton(R.drawable.lc_app_action_mini);
    }

    @Override
    public void initView(Context context) {
        setAppType(AppType.Other);
        CLog.i("LC:WhiteboardView", "onCreateView");
        View v = LayoutInflater.from(context).inflate(R.layout.lc_app_whiteboard, this, true);

        displayView = v.findViewById(R.id.lc_app_wb_display);
        displayView.setClickable(true);
        displayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getDefault().post(new ChangeMainDisplayEvent(getAppType()));
            }
        });

        videoView = (VideoView) v.findViewById(R.id.lc_app_wb_video);
        videoView.setScaleMode(Constant.ScaleMode.AspectFit);

        holder = (AppHolder) v.findViewById(R.id.lc_app_wb_holder);
        // The holder stays hidden until the presenter reports an audio or video frame.
        holder.hide();

        gloveView = (GloveView) v.findViewById(R.id.lc_app_wb_glove);

        int width = ViewLayout.landscapeWidth;
        int height = ViewLayout.landscapeHeight;
        CLog.i("LC:WhiteboardView", "create whiteboard view width:%d, height:%d", width, height);
        // The sub-surface starts at the origin with the landscape layout size; onLayoutChanged
        // later resizes it to the real container.
        gloveSubView = gloveView.createSubView(0, 0, width, height);

        //WhiteboardView监听activity生命周期的事件，RESUME时显示白板，STOP时隐藏白板
        RxBus.getDefault().toTaggedObservable(OnLiveClassActivityEvent.class, this).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OnLiveClassActivityEvent>() {
            @Override
            public void call(OnLiveClassActivityEvent event) {
                if (event.getActivityEvent() == ActivityEvent.RESUME) {
                    showWhiteboard();
                } else if(event.getActivityEvent() == ActivityEvent.STOP) {
                    hideWhiteboard();
                }
            }
        });

        // Starts marked as showing, unlike the web-share panel, which hides itself at
        // construction.
        setShowing(true);
    }

    public void setPresenter(WhiteboardContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
        // gloveView and gloveSubView must already exist from initView, and getWhiteboardService
        // must return a non-null service.
        this.presenter.getWhiteboardService().setWhiteboardView(gloveView, gloveSubView);
    }

    @Override
    public void release() {
        presenter.detachView();
        // Stops any playback the presenter started through showVideoProgress.
        videoView.stop();
    }

    public void showWhiteboard() {
        // A failure while showing the surface is logged instead of thrown, so it does not escape
        // the resume callback.
        try {
            if (gloveView != null) {
                gloveView.show();
            }
        } catch (Exception e) {
            CLog.e("LC:WhiteboardView", "show fail: " + e.getMessage());
        }
    }

    public void hideWhiteboard() {
        if(gloveView!=null){
            gloveView.hide();
        }
    }

    @Override
    public void onLayoutChanged(int containerWidth, int containerHeight) {
        // Requires initView to have created gloveSubView before the first layout change.
        gloveSubView.resize(containerWidth, containerHeight);
    }

    @Override
    public void show() {
        show2();
        showDisplay();
        setShowing(true);
    }

    @Override
    public void hide() {
        hide2();
        setShowing(false);
    }

    @Override
    public void showPlaceholder() {
        holder.hide();
        // Placeholder means neither audio nor video, so the image is hidden and any playback is
        // stopped.
        videoView.stop();
    }

    @Override
    public void setAudioPlaying(boolean playing) {
        // Playback stops first, because an audio frame replaces any video.
        videoView.stop();
        if (playing) {
            holder.showImage(R.drawable.lc_content_type_audio_play);
        } else {
            holder.showImage(R.drawable.lc_content_type_audio_pause);
        }
    }

    @Override
    public void showAudioPaused() {
        holder.showImage(R.drawable.lc_content_type_audio_pause);
    }

    @Override
    public void showVideoProgress(long curTime, long totalTime) {
        holder.showImage(R.drawable.lc_content_type_video);
        // Playback starts only for a nonzero total; otherwise only the video image is shown.
        if (totalTime != 0) {
            videoView.start(curTime, totalTime);
        }
    }

    @Override
    public void showVideoFrame() {
        holder.showImage(R.drawable.lc_content_type_video);
    }

    @Override
    public void hideVideoFrame() {
        videoView.stop();
    }

    @Override
    protected void onShowingChanged(boolean show) {
        updateLayout();
    }

    @Override
    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
        updateLayout();
        showDisplay();
        // Lets the presenter replay stored video progress after rotation if the current frame is
        // video.
        presenter.showVideo();
    }

    @Override
    protected void onAppSlotChanged(AppSlot appSlot) {
        // Only the cover's clickability changes with the slot; touch handling on the drawing
        // surface is left unchanged.
        displayView.setClickable(appSlot != AppSlot.Main);
        updateLayout();
    }

    @Override
    protected void onCloseClicked() {
        updateButtons(false, false, true);
        hideDisplay();
        // Closing hides the cover and stops any video; onShowRightClicked restores the cover and
        // asks the presenter to replay progress.
        videoView.stop();
    }

    @Override
    protected void onShowLeftClicked() {

    }

    @Override
    protected void onShowRightClicked() {
        updateButtons(true, false, false);
        showDisplay();
        presenter.showVideo();
    }

    private void showDisplay() {
        displayView.setVisibility(VISIBLE);
    }

    private void hideDisplay() {
        displayView.setVisibility(GONE);
    }

    private boolean isDisplayVisible() {
        return displayView.getVisibility() == VISIBLE;
    }

    private void updateLayout() {
        // Uses the same button rules as the web-share panel: no buttons in the main slot or in
        // landscape, otherwise one button chosen by cover visibility.
        if (getAppSlot() == AppSlot.Main) {
            updateButtons(false, false, false);
        } else {
            if (getScreenOrientation() == ScreenOrientation.Landscape) {
                updateButtons(false, false, false);
            } else {
                if (isDisplayVisible()) {
                    updateButtons(true, false, false);
                } else {
                    updateButtons(false, false, true);
                }
            }
        }
    }

}
