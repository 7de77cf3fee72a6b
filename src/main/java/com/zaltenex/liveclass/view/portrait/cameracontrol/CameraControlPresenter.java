package com.zaltenex.liveclass.view.portrait.cameracontrol;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.camera.OnCameraPermissionChangedEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Presenter of Camera Control
 */

public class CameraControlPresenter extends RxPresenter implements CameraControlContract.Presenter {
    private CameraControlContract.View view;

    /**
     * Subscribes at construction and unsubscribes when destroySignal fires. Events that arrive
     * before attachView or after detachView are dropped by the null check, not replayed.
     */
    public CameraControlPresenter() {
        // observeOn moves the callback to the main thread because it shows or hides popup views.
        RxBus.getDefault().toObservable(OnCameraPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraPermissionChangedEvent>() {
                    @Override
                    public void call(OnCameraPermissionChangedEvent event) {
                        if (view != null) {
                            if (event.getPermissionGranted()) {
                                // Show prompt of opening camera
                                view.showOpenCameraPrompt();
                            } else {
                                // Dismiss the prompt
                                view.dismissPopup();
                            }
                        }
                    }
                });

    }

    @Override
    public void attachView(CameraControlContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
