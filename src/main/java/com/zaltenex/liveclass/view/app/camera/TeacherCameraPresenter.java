/*
 * Binds the camera window to the teacher's uid while the teacher camera is open, and to 0 when it
 * closes or when class state leaves On. Fallback stays off, so with no stream the window hides.
 */
package com.zaltenex.liveclass.view.app.camera;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnTeacherCameraChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.model.ClassState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 老师摄像头
 */
public class TeacherCameraPresenter extends CameraPresenter {

    public TeacherCameraPresenter(MediaService mediaService) {
        super(mediaService);

        RxBus.getDefault().toObservable(OnTeacherCameraChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    void onEvent(OnTeacherCameraChangedEvent event) {
                        // A closed camera unbinds the user, which hides the window straight away.
                        if (event.getCameraOpen()) {
                            setUserId(event.getTeacherUid());
                        } else {
                            setUserId(0);
                        }
                    }

                    @Override
                    public void call(Object object) {
                        onEvent((OnTeacherCameraChangedEvent) object);
                    }
                });

        RxBus.getDefault().toObservable(OnClassStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    void onEvent(OnClassStateChangedEvent event) {
                        // Any state other than On unbinds the teacher, so nothing plays outside
                        // class.
                        if (event.getClassState() != ClassState.On) {
                            setUserId(0);
                        }
                    }

                    @Override
                    public void call(Object object) {
                        onEvent((OnClassStateChangedEvent) object);
                    }
                });
    }

    @Override
    public void destroy() {
        // Listener removal and subscription teardown come from CameraPresenter.destroy.
        super.destroy();
        // do nothing
    }
}
