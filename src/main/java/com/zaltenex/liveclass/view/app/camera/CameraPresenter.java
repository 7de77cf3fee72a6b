/*
 * Drives one camera view from a single user id. Whenever the id changes, a camera stream arrives
 * for that user, the view asks for a refresh, or slides become visible in landscape outside the
 * Main slot, updateVideo looks up the stream in MediaService. It then shows and plays it, shows an
 * empty window when fallback is on, or hides the view. Subclasses choose the user id from their
 * own events and hook onVideoShown/onVideoHidden. The view is set by attachView and cleared by
 * detachView, and the callbacks here test it for null before use.
 */
package com.zaltenex.liveclass.view.app.camera;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.flow.message.media.OnUserAudioVolumeEvent;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.service.media.MediaListener;
import com.zaltenex.liveclass.flow.service.media.MediaListenerImpl;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.medialib.video.MediaVideoMsg;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 视频摄像头控制类
 */
public class CameraPresenter extends RxPresenter implements CameraContract.Presenter {

    protected CameraContract.View view;

    protected MediaService mediaService;
    protected MediaListener mediaListener;

    /**
     * 0 means no user: updateVideo hides the view and stopVideoIfStreaming does nothing.
     */
    protected long userId;

    /**
     * When true, a user with no stream still gets a shown window, played with stream ids 0 and 0.
     */
    private boolean fallbackEnabled = false;

    public CameraPresenter(MediaService mediaService) {
        this.mediaService = mediaService;

        this.mediaListener = new MediaListenerImpl() {

            @Override
            public void onVideoStreamArrived(long audioStreamId,
                                             long videoStreamId,
                                             long subVideoStreamId,
                                             int appId,
                                             int userId) {
                // Only camera-app streams for the bound user cause an update; streams of other
                // users or apps are ignored.
                if (appId == AppId.CAMERA) {
                    if (userId == CameraPresenter.this.userId) {
                        updateVideo();
                    }
                }
            }

        };
        this.mediaService.addListener(this.mediaListener);

        // Volume levels reach the view on the main thread, and only those for the bound user.
        RxBus.getDefault().toObservable(OnUserAudioVolumeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    void onEvent(final OnUserAudioVolumeEvent event) {
                        if (view != null) {
                            if (event.getUid() == userId) {
                                view.setVolume(event.getVolume());
                            }
                        }
                    }

                    @Override
                    public void call(Object object) {
                        onEvent((OnUserAudioVolumeEvent) object);
                    }
                });

        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    void onEvent(OnSlideVisibilityChangedEvent event) {
                        if (view == null) {
                            return;
                        }

                        // Slide visibility only matters for a non-Main window in landscape; in
                        // every other case it is ignored.
                        if (view.getAppSlot() == AppSlot.Main) {
                            return;
                        }
                        if (view.getScreenOrientation() != ScreenOrientation.Landscape) {
                            return;
                        }

                        if (event.isVisible()) {
                            refreshVideo();
                        } else {
                            // Only playback stops here; the window stays shown until a later
                            // update.
                            stopVideoIfStreaming();
                        }
                    }

                    @Override
                    public void call(Object object) {
                        onEvent((OnSlideVisibilityChangedEvent) object);
                    }
                });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistering keeps the media service from calling updateVideo after destroy.
        this.mediaService.removeListener(mediaListener);
        this.mediaListener = null;
    }

    @Override
    public void attachView(CameraContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void refreshVideo() {
        this.updateVideo();
    }

    private void stopVideoIfStreaming() {
        if (view != null && userId != 0) {
            // Stops only when the stream still exists for this user; with no stream nothing is
            // playing to stop.
            MediaVideoMsg.VideoStreamInfo ret = mediaService.findStream(AppId.CAMERA, userId);
            if (ret != null) {
                view.stopVideo();
            }
        }
    }

    /**
     * Takes effect at once, so setUserId(0) hides the window straight away.
     */
    public void setUserId(long id) {
        this.userId = id;
        this.updateVideo();
    }

    protected void setFallbackEnabled(boolean enabled) {
        this.fallbackEnabled = enabled;
    }

    private void showStream(long uid, long audioStreamId, long videoStreamId) {
        view.show();
        // The stream info's a and b fields are passed on as the two stream ids.
        view.playVideo(audioStreamId, videoStreamId);
        onVideoShown();
    }

    private void hideVideo() {
        view.hide();
        onVideoHidden();
    }

    protected void onVideoShown() {
    }

    protected void onVideoHidden() {
    }

    /**
     * Decision example: userId 0 goes to hide; a nonzero user with a stream is played; with no
     * stream it is shown empty if fallback is on, otherwise hidden.
     */
    private void updateVideo() {
        if (view == null) {
            return;
        }
        // The do-while(false) lets the break for userId 0, and the fall-through when fallback is
        // off, both reach hideVideo below.
        do {
            if (userId == 0) {
                break;
            }

            MediaVideoMsg.VideoStreamInfo ret = mediaService.findStream(AppId.CAMERA, userId);
            if (ret != null) {
                // 有视频流则播放
                showStream(userId, ret.a, ret.b);
                return;
            }

            // 没有视频流时也显示窗口
            if (this.fallbackEnabled) {
                showStream(userId, 0, 0);
                return;
            }
        } while (false);

        // 其余情况隐藏视频
        hideVideo();
    }

}
