/*
 * Desk-share app panel that plays a shared-desktop video in a VideoView scaled to fit, with a
 * placeholder image holder. Show and hide come from the presenter through showDesk and hideDesk,
 * while the user toggles the display with the show-right and close buttons. updateLayout
 * recomputes the three button flags from slot, orientation and display visibility whenever the
 * showing state, slot or orientation changes. A tap on the display outside the main slot asks for
 * this panel to become the main display.
 */
package com.zaltenex.liveclass.view.app.deskshare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.duowan.mobile.Constant;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.view.app.AppHolder;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;
import com.zaltenex.liveclass.widget.VideoView;

public class DeskShareView extends AppView implements DeskShareContract.View {
    private DeskShareContract.Presenter presenter;

    private View display;
    private VideoView video;
    private AppHolder holder;

    public DeskShareView(Context context) {
        super(context);

        setColor(getResources().getColor(R.color.lc_color_teacher));
        setIcon(R.drawable.lc_btn_content_desktop);
        setLeftButton(R.drawable.lc_app_action_mini);

        // The panel starts hidden. hideDesk stops the video, so video must already be bound when
        // this line runs.
        hideDesk();
    }

    @Override
    public void initView(Context context) {
        setAppType(AppType.Other);

        CLog.info("LC:DeskShareView", "onCreateView");
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lc_app_deskshare, this, true);

        display = rootView.findViewById(R.id.lc_app_desk_display);
        display.setClickable(true);
        display.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts this panel's app type, which initView sets to AppType.Other.
                RxBus.getDefault().post(new ChangeMainDisplayEvent(getAppType()));
            }
        });

        video = (VideoView) rootView.findViewById(R.id.lc_app_desk_video);
        video.setScaleMode(Constant.ScaleMode.AspectFit);

        holder = (AppHolder) rootView.findViewById(R.id.lc_app_desk_holder);
        holder.showImage(R.drawable.lc_content_type_share_desktop);
    }

    @Override
    public void setPresenter(DeskShareContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        presenter.detachView();
        // Stops playback as well as detaching, so no video keeps running after release.
        video.stop();
    }

    @Override
    public void showDesk() {
        show2();
        showDisplay();
        setShowing(true);
    }

    @Override
    public void hideDesk() {
        // Leaves the display area's visibility unchanged; only showDesk or the buttons change it.
        hide2();
        stopVideo();
        setShowing(false);
    }

    @Override
    public void setVideoTime(long start, long end) {
        video.play(start, end);
    }

    @Override
    public void stopVideo() {
        video.stop();
    }

    @Override
    protected void onShowingChanged(boolean isShowing) {
        updateLayout();
    }

    @Override
    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
        updateLayout();

        // Asks the presenter to re-render for the current app id after the layout has been updated
        // for the new orientation.
        presenter.refreshApp();
    }

    @Override
    protected void onAppSlotChanged(AppSlot appSlot) {
        // Clicks post the main-display event only while the panel is outside the main slot.
        display.setClickable(appSlot != AppSlot.Main);
        updateLayout();
    }

    @Override
    protected void onShowLeftClicked() {
        // do nothing
    }

    @Override
    protected void onShowRightClicked() {
        updateButtons(true, false, false);
        showDisplay();
        // Re-renders so that, if desk share is the current app, the desk shows and the recorded
        // range plays again.
        presenter.refreshApp();
    }

    @Override
    protected void onCloseClicked() {
        updateButtons(false, false, true);
        hideDisplay();
        stopVideo();
    }

    private void showDisplay() {
        display.setVisibility(VISIBLE);
    }

    private void hideDisplay() {
        display.setVisibility(GONE);
    }

    private boolean isDisplayVisible() {
        return display.getVisibility() == VISIBLE;
    }

    /**
     * In the main slot or in landscape all flags are false. Otherwise the flags match what
     * onShowRightClicked sets for a visible display or what onCloseClicked sets for a hidden one.
     */
    private void updateLayout() {
        if (getAppSlot() == AppSlot.Main) {
            updateButtons(false, false, false);
        } else if (getScreenOrientation() == ScreenOrientation.Landscape) {
            updateButtons(false, false, false);
        } else if (isDisplayVisible()) {
            updateButtons(true, false, false);
        } else {
            updateButtons(false, false, true);
        }
    }
}
