/*
 * Fragment for the portrait control bar: three buttons that post mic, camera and hand-up switch
 * events on RxBus, inside a container whose height animates between 0 and a fixed dimension to
 * collapse or expand the bar. ControlBarPresenter calls back with button states and visibility
 * requests. The buttons never change their own state on click; they wait for the state events to
 * come back through the presenter. The presenter must be set before onCreateView, which attaches
 * it, and it is detached in onDestroyView.
 */
package com.zaltenex.liveclass.view.portrait.controlbar;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.camera.SwitchCameraEvent;
import com.zaltenex.liveclass.flow.message.handup.SwitchHandUpEvent;
import com.zaltenex.liveclass.flow.message.mic.SwitchMicEvent;

public class ControlBarView extends Fragment implements ValueAnimator.AnimatorUpdateListener, View.OnClickListener,
        ControlBarContract.View {

    private ControlBarContract.Presenter presenter;

    private View rootView;

    private View micButton;
    private View cameraButton;
    private View handUpButton;

    private ValueAnimator heightAnimator;
    /**
     * Height the last accepted request was heading for; it is -1 until the first request, and
     * toggleBar treats that like collapsed.
     */
    private int targetHeight = -1;

    public void setPresenter(ControlBarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void release() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lc_p_fragment_control, container, false);

        micButton = rootView.findViewById(R.id.lc_p_control_btn_mic_with_guide);
        micButton.setClickable(true);
        micButton.setOnClickListener(this);

        cameraButton = rootView.findViewById(R.id.lc_p_control_btn_cam_with_guide);
        cameraButton.setClickable(true);
        cameraButton.setOnClickListener(this);

        handUpButton = rootView.findViewById(R.id.lc_p_control_btn_hand_with_guide);
        handUpButton.setClickable(true);
        handUpButton.setOnClickListener(this);

        presenter.attachView(this);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancelled before detaching, so the update listener stops writing layout params on a view
        // that is being torn down.
        cancelAnimation();

        presenter.detachView();
    }

    // Collapses the bar when it is expanded, expands it otherwise
    @Override
    public void toggleBar() {
        int targetHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.lc_portrait_control_height);
        // The empty branch keeps the full height. Unset (-1) or collapsed (0) expands, for example
        // to 120 pixels if that is the dimension, while any positive target collapses to 0. It
        // reads the last requested target, not the current height.
        if (this.targetHeight < 0 || this.targetHeight == 0) {
        } else {
            targetHeight = 0;
        }
        animateHeight(targetHeight);
    }

    @Override
    public void setBarVisible(boolean visible) {
        // Forces visibility instead of toggling; it goes through the same skip rules in
        // animateHeight.
        int targetHeight = 0;
        if (visible) {
            targetHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.lc_portrait_control_height);
        }
        animateHeight(targetHeight);
    }

    @Override
    public void setHandUpOn() {
        handUpButton.setEnabled(true);
        handUpButton.setSelected(true);
    }

    @Override
    public void setHandUpOff() {
        handUpButton.setEnabled(true);
        handUpButton.setSelected(false);
    }

    @Override
    public void setHandUpDisabled() {
        handUpButton.setEnabled(false);
        handUpButton.setSelected(false);
    }

    @Override
    public void setMicOn() {
        // Selected marks the on state and enabled marks availability; the disabled variants also
        // clear selection, so a disabled button never shows as on.
        micButton.setEnabled(true);
        micButton.setSelected(true);
    }

    @Override
    public void setMicOff() {
        micButton.setEnabled(true);
        micButton.setSelected(false);
    }

    @Override
    public void setMicDisabled() {
        micButton.setEnabled(false);
        micButton.setSelected(false);
    }

    @Override
    public void setCameraOn() {
        cameraButton.setEnabled(true);
        cameraButton.setSelected(true);
    }

    @Override
    public void setCameraOff() {
        cameraButton.setEnabled(true);
        cameraButton.setSelected(false);
    }

    @Override
    public void setCameraDisabled() {
        cameraButton.setEnabled(false);
        cameraButton.setSelected(false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks only post requests. The button look changes later, when the resulting state event
        // reaches the presenter.
        if (id == R.id.lc_p_control_btn_mic_with_guide) {
            RxBus.getDefault().post(new SwitchMicEvent());
        } else if (id == R.id.lc_p_control_btn_cam_with_guide) {
            RxBus.getDefault().post(new SwitchCameraEvent());
        } else if (id == R.id.lc_p_control_btn_hand_with_guide) {
            RxBus.getDefault().post(new SwitchHandUpEvent());
        }
    }

    private void animateHeight(int targetHeight) {
        // Requests that arrive mid-animation are dropped, not queued, so a toggle during a running
        // animation has no effect.
        if (heightAnimator != null && heightAnimator.isRunning()) {
            return;
        }

        // A repeated target is ignored even if the layout height has changed since.
        if (targetHeight == this.targetHeight) {
            return;
        }

        // Recorded before the height check, so when the layout already has this height nothing
        // animates but the target still counts as reached.
        this.targetHeight = targetHeight;

        // Starts from the current layout-param height, so the animation begins wherever the bar
        // sits now.
        int startHeight = rootView.getLayoutParams().height;
        if (startHeight == targetHeight) {
            return;
        }

        CLog.info("LC:ControlBarView", "start more animation");
        heightAnimator = ValueAnimator.ofInt(startHeight, this.targetHeight);
        // Runs for 200 ms; onAnimationUpdate applies each frame.
        heightAnimator.setDuration(200);
        heightAnimator.addUpdateListener(this);
        heightAnimator.setTarget(this);
        heightAnimator.start();
    }

    private void cancelAnimation() {
        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Writes each animated int into the height and sets the params again, so the layout is
        // requested with the new size.
        params.height = (int) animation.getAnimatedValue();
        rootView.setLayoutParams(params);
    }

}
