/*
 * Presenter for the portrait control bar: it listens on RxBus for bar visibility requests and for
 * hand-up, mic and camera state changes, and turns them into calls on the attached view. The three
 * states are cached in fields so that attachView can replay the latest values onto a newly created
 * view, and events that arrive while no view is attached still update the cache. All subscriptions
 * are made in the constructor, deliver on the Android main thread, and end once destroySignal()
 * emits.
 */
package com.zaltenex.liveclass.view.portrait.controlbar;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.SetControlBarVisibleEvent;
import com.zaltenex.liveclass.flow.message.SwitchControlBarVisibleEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraStateChangedEvent;
import com.zaltenex.liveclass.flow.message.handup.OnHandUpStateChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicStateChangedEvent;
import com.zaltenex.liveclass.model.CameraState;
import com.zaltenex.liveclass.model.HandUpState;
import com.zaltenex.liveclass.model.MicState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ControlBarPresenter extends RxPresenter implements ControlBarContract.Presenter {

    private ControlBarContract.View view;

    /**
     * Null until the first matching event; a null state matches no branch in the update methods,
     * so the view keeps its current look.
     */
    private HandUpState handUpState;
    private MicState micState;
    private CameraState cameraState;

    public ControlBarPresenter() {
        // Toggle request, such as the one the consultation page's plus button posts; it is dropped
        // when no view is attached.
        RxBus.getDefault().toObservable(SwitchControlBarVisibleEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SwitchControlBarVisibleEvent>() {
                    @Override
                    public void call(SwitchControlBarVisibleEvent switchControlBarVisibleEvent) {
                        if (view != null) {
                            view.toggleBar();
                        }
                    }
                });

        RxBus.getDefault().toObservable(SetControlBarVisibleEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetControlBarVisibleEvent>() {
                    @Override
                    public void call(SetControlBarVisibleEvent setControlBarVisibleEvent) {
                        if (view != null) {
                            view.setBarVisible(setControlBarVisibleEvent.getControlBarVisible());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnHandUpStateChangedEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnHandUpStateChangedEvent>() {
                    @Override
                    public void call(OnHandUpStateChangedEvent onHandUpStateChangedEvent) {
                        // Cached first, then pushed. With no view attached, the update method does
                        // nothing and the value waits for attachView.
                        handUpState = onHandUpStateChangedEvent.getHandUpState();
                        updateHandUp();
                    }
                });

        RxBus.getDefault().toObservable(OnMicStateChangedEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMicStateChangedEvent>() {
                    @Override
                    public void call(OnMicStateChangedEvent onMicStateChangedEvent) {
                        micState = onMicStateChangedEvent.getMicState();
                        updateMic();
                    }
                });

        RxBus.getDefault().toObservable(OnCameraStateChangedEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraStateChangedEvent>() {
                    @Override
                    public void call(OnCameraStateChangedEvent onCameraStateChangedEvent) {
                        cameraState = onCameraStateChangedEvent.getCameraState();
                        updateCamera();
                    }
                });

        RxBus.getDefault().toObservable(OnMicPermissionChangedEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMicPermissionChangedEvent>() {
                    @Override
                    public void call(OnMicPermissionChangedEvent onMicPermissionChangedEvent) {
                        // Only a granted permission acts, by forcing the bar open; a false value
                        // changes nothing.
                        if (view != null && onMicPermissionChangedEvent.getMicPermission()) {
                            view.setBarVisible(true);
                        }
                    }
                });
    }

    @Override
    public void attachView(ControlBarContract.View view) {
        // Replays the cached hand-up, mic and camera states so a freshly created view matches the
        // current session.
        this.view = view;
        updateHandUp();
        updateMic();
        updateCamera();
    }

    @Override
    public void detachView() {
        // The subscriptions stay alive after detach and end only when destroySignal() emits.
        view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Maps each state to one of three view calls; in ControlBarView the Disable call both disables
     * and deselects the button.
     */
    private void updateHandUp() {
        if (view != null) {
            if (handUpState == HandUpState.Up) {
                view.setHandUpOn();
            } else if (handUpState == HandUpState.Down) {
                view.setHandUpOff();
            } else if (handUpState == HandUpState.Disable) {
                view.setHandUpDisabled();
            }
        }
    }

    private void updateMic() {
        if (view != null) {
            if (micState == MicState.Open) {
                view.setMicOn();
            } else if (micState == MicState.Close) {
                view.setMicOff();
            } else if (micState == MicState.Disable) {
                view.setMicDisabled();
            }
        }
    }

    private void updateCamera() {
        if (view != null) {
            if (cameraState == CameraState.Open) {
                view.setCameraOn();
            } else if (cameraState == CameraState.Close) {
                view.setCameraOff();
            } else if (cameraState == CameraState.Disable) {
                view.setCameraDisabled();
            }
        }
    }

}
