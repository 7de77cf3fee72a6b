/*
 * Drives the student camera preview by listening on the RxBus for camera, student, volume and
 * slide events and forwarding each to the attached view on the main thread. Preview surfaces
 * arrive by two routes, bus events and the IVideoLiveCallback methods, and both end in
 * setVideoPreview or removeVideoPreview. The view field is the shared state: attachView sets it
 * and registers this object as the video-live callback, detachView clears both, and each handler
 * checks it for null first. An inner handler runs the elapsed-time clock shown while the current
 * student equals this user, ticking until resetTimer stops it.
 */
package com.zaltenex.liveclass.view.app.preview;

import com.duowan.mobile.mediaproxy.CameraStatusListener;
import com.duowan.mobile.mediaproxy.VideoPreview;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.TimeUtils;
import com.zaltenex.ghost.weak.WeakEventHandler;
import com.zaltenex.liveclass.LiveClass;
import com.zaltenex.liveclass.flow.component.CameraComponent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraPreviewCreatedEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraPreviewStoppedEvent;
import com.zaltenex.liveclass.flow.message.camera.OnCameraStateChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.ShowPreviewEvent;
import com.zaltenex.liveclass.flow.message.media.OnUserAudioVolumeEvent;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnPlatformStudentChangedEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.medialib.video.IVideoLiveCallback;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PreviewPresenter extends RxPresenter implements PreviewContract.Presenter, IVideoLiveCallback {
    private PreviewContract.View view;
    /**
     * Bound to this presenter; it holds the clock start and posts its own tick messages, and
     * onDestroy releases it.
     */
    private MyEventHandler eventHandler = (MyEventHandler) new MyEventHandler().bind(this);
    private CourseService courseService;
    private CameraComponent cameraComponent;

    /**
     * Subscriptions are made here rather than in attachView, so they last from construction until
     * destroySignal() emits, across any number of attached views; observeOn makes every handler
     * run on the Android main thread.
     */
    public PreviewPresenter(CourseService courseService, CameraComponent cameraComponent) {
        this.courseService = courseService;
        this.cameraComponent = cameraComponent;
        // Permission and camera-state changes only make the view re-pick its buttons through
        // refreshLayout, which reads the camera state back from this presenter.
        RxBus.getDefault().toObservable(OnCameraPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraPermissionChangedEvent>() {
                    @Override
                    public void call(OnCameraPermissionChangedEvent event) {
                        if (view != null) {
                            view.refreshLayout();
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnCameraStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraStateChangedEvent>() {
                    @Override
                    public void call(OnCameraStateChangedEvent event) {
                        if (view != null) {
                            view.refreshLayout();
                        }
                    }
                });
        RxBus.getDefault().toObservable(ShowPreviewEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowPreviewEvent>() {
                    @Override
                    public void call(ShowPreviewEvent event) {
                        // Opens the camera the same way a tap on the view does, and so does
                        // nothing while no view is attached.
                        startPreview();
                    }
                });
        // This event and OnCameraPreviewStoppedEvent mirror onPreviewCreated and onPreviewStopped
        // below, so the surface is added or removed whichever route reports it.
        RxBus.getDefault().toObservable(OnCameraPreviewCreatedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraPreviewCreatedEvent>() {
                    @Override
                    public void call(OnCameraPreviewCreatedEvent event) {
                        if (view != null) {
                            view.setVideoPreview(event.getVideoPreview());
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnCameraPreviewStoppedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnCameraPreviewStoppedEvent>() {
                    @Override
                    public void call(OnCameraPreviewStoppedEvent event) {
                        if (view != null) {
                            view.removeVideoPreview();
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnPlatformStudentChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPlatformStudentChangedEvent>() {
                    @Override
                    public void call(OnPlatformStudentChangedEvent event) {
                        // Only the first id in the list counts, and only when it equals
                        // courseService.getMyUid(). A null or empty list, or any other first
                        // id, leaves 0 and hides the preview. A matching id of 0 also hides it.
                        List<Integer> students = event.getStudentIds();
                        long currentStudentId = 0;
                        if (students != null && students.size() > 0) {
                            int studentId = students.get(0);
                            if (studentId == courseService.getMyUid()) {
                                currentStudentId = students.get(0);
                            }
                        }
                        // For example ids [42, 7] with getMyUid() 42 show the preview and start
                        // the clock, while [7, 42] hide it and reset the clock.
                        if (currentStudentId == 0) {
                            hidePreviewForStudent();
                        } else {
                            showPreviewForStudent();
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnUserAudioVolumeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnUserAudioVolumeEvent>() {
                    @Override
                    public void call(OnUserAudioVolumeEvent event) {
                        // Only the volume of the uid equal to getMyUid() reaches the view.
                        if (view != null &&
                                event.getUid() == courseService.getMyUid()) {
                            view.setVolume(event.getVolume());
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnSlideVisibilityChangedEvent>() {
                    @Override
                    public void call(OnSlideVisibilityChangedEvent event) {
                        // Slide visibility only resizes the preview when this view sits outside
                        // the Main slot in landscape; in every other case the event is ignored.
                        if (view != null && view.getAppSlot() != AppSlot.Main && view.getScreenOrientation() == ScreenOrientation.Landscape) {
                            view.setPreviewVisible(event.isVisible());
                        }
                    }
                });
    }

    @Override
    public void attachView(PreviewContract.View view) {
        // Each newly attached view starts hidden, and this presenter becomes the video-live
        // callback so onPreviewCreated and onPreviewStopped reach it.
        this.view = view;
        this.view.hidePreview();
        LiveClass.INSTANCE.getMedia().getVideoLive().setVideoLiveCallback(this);
    }

    @Override
    public void detachView() {
        // The view is dropped and the callback unregistered together, mirroring attachView.
        this.view = null;
        LiveClass.INSTANCE.getMedia().getVideoLive().setVideoLiveCallback(null);
    }

    @Override
    public void onDestroy() {
        // The parent teardown runs first, then the clock handler is released.
        super.onDestroy();
        this.eventHandler.release();
    }

    @Override
    public boolean isCameraOpen() {
        // Returns cameraComponent.isCanOpenCamera(), not its isCameraOpen();
        // PreviewView.refreshLayout consults it only in landscape when no preview is running.
        return cameraComponent.isCanOpenCamera();
    }

    @Override
    public boolean isPreviewing() {
        // Returns cameraComponent.isCameraOpen(); refreshLayout checks this before isCameraOpen(),
        // so a running preview takes priority.
        return cameraComponent.isCameraOpen();
    }

    @Override
    public void startPreview() {
        // Ignored while no view is attached; otherwise this presenter is registered as callback
        // again before the camera opens, so the created preview is delivered here.
        if (view != null) {
            LiveClass.INSTANCE.getMedia().getVideoLive().setVideoLiveCallback(this);
            cameraComponent.openCamera();
        }
    }

    @Override
    public void stopPreview() {
        // Unlike startPreview there is no view check; the surface is removed only through the
        // stopped-preview paths.
        cameraComponent.closeCamera();
    }

    /**
     * Shows the view, labels it with the course name and starts the clock; updateTime keeps an
     * existing startTime, so a repeated call does not restart the count.
     */
    private void showPreviewForStudent() {
        if (view != null) {
            view.showPreview();
            view.setName(courseService.getCourseName());
            eventHandler.updateTime();
        }
    }

    /**
     * Hides the view and sets startTime back to -1, so the next show counts from zero.
     */
    private void hidePreviewForStudent() {
        if (view != null) {
            view.hidePreview();
            eventHandler.resetTimer();
        }
    }

    @Override
    public void onPreviewCreated(VideoPreview preview) {
        if (view != null) {
            view.setVideoPreview(preview);
        }
    }

    /**
     * The start, failure and record callbacks are empty; only preview creation and stop reach the
     * view.
     */
    @Override
    public void onPreviewStartSuccess() {
    }

    @Override
    public void onPreviewStartFailed() {
    }

    @Override
    public void onPreviewStopped() {
        if (view != null) {
            view.removeVideoPreview();
        }
    }

    @Override
    public void onOpenCameraFailed(CameraStatusListener.FailReason failReason, String desc) {
    }

    @Override
    public void onVideoRecordStarted() {
    }

    @Override
    public void onVideoRecordStopped() {
    }

    /**
     * A startTime below 0 means the clock is stopped; the next updateTime call restarts it.
     */
    private static class MyEventHandler extends WeakEventHandler<PreviewPresenter> {
        private long startTime = -1;

        public void updateTime() {
            PreviewPresenter presenter = getOwner();
            if (presenter != null) {
                // The first call after a reset stamps the start; later ticks measure from it. E.g.
                // a start at 10,000 ms and a current time of 75,000 ms pass 65,000 to
                // formatDuration.
                if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                }
                long time = System.currentTimeMillis() - startTime;
                String timeStr = TimeUtils.formatDuration(time);
                // Ticks reschedule only while a view is attached; removing a pending 104 before
                // sending keeps calls from showPreviewForStudent and handle from queuing two
                // ticks.
                if (presenter.view != null) {
                    presenter.view.setTime(timeStr);
                    removeMessages(104);
                    sendEmptyMessageDelayed(104, 300);
                }
            }
        }

        public void resetTimer() {
            // Dropping the queued tick keeps handle from restarting the clock after the preview is
            // hidden.
            startTime = -1;
            removeMessages(104);
        }

        @Override
        public void handle(PreviewPresenter presenter, int what) {
            // Message 104 is the only one handled; it re-runs updateTime, which queues the next
            // tick.
            switch (what) {
                case 104:
                    updateTime();
                    break;
            }
        }
    }
}
