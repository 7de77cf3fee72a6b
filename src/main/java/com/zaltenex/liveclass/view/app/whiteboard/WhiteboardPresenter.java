/*
 * Turns media, suite, whiteboard and bus events into updates for the whiteboard panel. Frame
 * changes store the current frame address and its type, and these decide what audio callbacks and
 * video calls may do. Whiteboard media arrivals store a time pair that later stop callbacks and
 * showVideo compare against. A suite reset clears that state. App-using events show the view only
 * for the whiteboard app; slide visibility toggles video only in a side slot in landscape. View
 * calls are skipped while no view is attached.
 */
package com.zaltenex.liveclass.view.app.whiteboard;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnAppUsingEvent;
import com.zaltenex.liveclass.flow.service.media.MediaListener;
import com.zaltenex.liveclass.flow.service.media.MediaListenerImpl;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.whiteboard.WhiteboardListener;
import com.zaltenex.whiteboard.WhiteboardListenerImpl;
import com.zaltenex.whiteboard.WhiteboardService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WhiteboardPresenter extends RxPresenter implements WhiteboardContract.Presenter {

    private MediaService mediaService;
    private MediaListener mediaListener;

    private SuiteService suiteService;
    private SuiteListener suiteListener;

    private WhiteboardService whiteboardService;
    private WhiteboardListener whiteboardListener;

    private WhiteboardContract.View view;

    private long mediaTime;
    private long mediaDuration;
    private String frameUrl;
    private int frameType;

    public WhiteboardPresenter(MediaService mediaService, SuiteService suiteService, WhiteboardService whiteboardService) {
        this.mediaService = mediaService;
        this.mediaListener = new MediaListenerImpl() {
            @Override
            public void onVideoStreamArrived(long totalTime, long currentTime, long targetTime, int userId, int requestId) {
                onMediaStarted(userId, requestId, totalTime, currentTime);
            }

            @Override
            public void onVideoStreamStopped(long totalTime, long currentTime) {
                onMediaProgress(totalTime, currentTime);
            }
        };
        // Listeners are added before any view is attached, so the handlers they reach all check
        // view for null.
        this.mediaService.addListener(this.mediaListener);

        this.suiteService = suiteService;
        this.suiteListener = new SuiteListenerImpl() {
            @Override
            public void onSuiteReset(int num) {
                reset();
            }
        };
        this.suiteService.addListener(this.suiteListener);

        this.whiteboardService = whiteboardService;
        this.whiteboardListener = new WhiteboardListenerImpl() {
            @Override
            public void onGoFrame(String frame) {
                CLog.i("WhiteboardPresenter", "onGoFrame " + frame);
                onFrameChanged(frame);
            }

            @Override
            public void onAudioStart() {
                CLog.i("WhiteboardPresenter", "onAudioStop");
                onAudioStarted();
            }

            @Override
            public void onAudioStop() {
                CLog.i("WhiteboardPresenter", "onAudioStop");
                onAudioStopped();
            }

        };
        this.whiteboardService.addListener(this.whiteboardListener);

        RxBus.getDefault().toObservable(OnAppUsingEvent.class).takeUntil(destroySignal())
                .filter(new Func1<OnAppUsingEvent, Boolean>() {
                    @Override
                    public Boolean call(OnAppUsingEvent event) {
                        return event.getAppId() != AppId.NONE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<OnAppUsingEvent>() {
                    @Override
                    public void call(OnAppUsingEvent event) {
                        if (view != null) {
                            // Unlike the web-share presenter, this decision uses the event's own
                            // app id rather than querying a service.
                            if (event.getAppId() == AppId.WHITEBOARD) {
                                view.show();
                            } else {
                                view.hide();
                            }
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class).takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnSlideVisibilityChangedEvent>() {
                    @Override
                    public void call(OnSlideVisibilityChangedEvent event) {
                        if (view != null) {
                            // Slide visibility matters only outside the main slot in landscape; in
                            // the main slot or in portrait the event is ignored.
                            if (view.getAppSlot() != AppSlot.Main && view.getScreenOrientation() == ScreenOrientation.Landscape) {
                                if (event.isVisible()) {
                                    showVideo();
                                } else {
                                    hideVideo();
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void attachView(WhiteboardContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {
        super.release();

        // Each of the three listeners added in the constructor is removed and then nulled.
        mediaService.removeListener(mediaListener);
        mediaListener = null;

        suiteService.removeListener(suiteListener);
        suiteListener = null;

        whiteboardService.removeListener(whiteboardListener);
        whiteboardListener = null;
    }

    @Override
    public WhiteboardService getWhiteboardService() {
        return whiteboardService;
    }

    @Override
    public void showVideo() {
        // Does nothing unless the current frame is video and a whiteboard stream has set both
        // stored times. After reset both are 0, so nothing is replayed.
        if (view != null && frameType == 2 && mediaTime != 0 && mediaDuration != 0) {
            view.showVideoProgress(mediaTime, mediaDuration);
        }
    }

    private void hideVideo() {
        // Uses the same guard as showVideo, so video is stopped only when there is progress
        // showVideo could later restore.
        if (view != null && frameType == 2 && mediaTime != 0 && mediaDuration != 0) {
            view.hideVideoFrame();
        }
    }


    private void onMediaStarted(int userId, int requestId, long totalTime, long currentTime) {
        // The pair is stored even with no view attached, so showVideo can replay it once one is.
        if (userId == AppId.WHITEBOARD) {
            this.mediaTime = totalTime;
            this.mediaDuration = currentTime;
            if (view != null) {
                view.showVideoProgress(totalTime, currentTime);
            }
        }
    }

    private void onMediaProgress(long totalTime, long currentTime) {
        // The video image is shown only for a stop that matches the last stored arrival exactly.
        // For example, an arrival with total 120 and current 30 stores (120, 30); a stop with
        // (120, 30) passes, while (120, 31) does not.
        if (view != null && frameType == 2 && totalTime == mediaTime && currentTime == mediaDuration) {
            view.showVideoFrame();
        }
    }

    // frame type 2 is video, 1 is audio
    private void onFrameChanged(String frame) {
        this.frameUrl = frame;
        // Address and type are stored before the null check, so audio callbacks and showVideo
        // still see the current frame after a later attach.
        this.frameType = whiteboardService.getFrameType(frame);
        if (view == null) {
            return;
        }
        if (frameType == 2) {
            // Progress (0, 0) only sets the video image, because the view starts playback only for
            // a nonzero total.
            view.showVideoProgress(0, 0);
        } else if (frameType == 1) {
            view.setAudioPlaying(false);
        } else {
            // Any other type, including the -1 set by reset, shows the placeholder.
            view.showPlaceholder();
        }
    }

    private void onAudioStarted() {
        // The type is looked up again from the service for the stored address instead of reusing
        // frameType.
        if (view != null && whiteboardService.getFrameType(frameUrl) == 1) {
            view.setAudioPlaying(true);
        }
    }

    private void onAudioStopped() {
        if (view != null && whiteboardService.getFrameType(frameUrl) == 1) {
            view.showAudioPaused();
        }
    }

    private void reset() {
        frameUrl = "";
        // -1 matches neither the video nor the audio type, and zero times make showVideo and
        // hideVideo no-ops until a new whiteboard stream arrives.
        frameType = -1;
        mediaTime = 0;
        mediaDuration = 0;
    }

}
