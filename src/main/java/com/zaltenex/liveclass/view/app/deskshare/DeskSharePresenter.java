/*
 * Decides whether the desk-share panel is shown and which video range it plays. It draws on the
 * suite's current app id, media stream arrivals and slide visibility events. Each source leads to
 * refreshView, which shows the desk and replays the last recorded range when the app id is
 * AppId.DESK_SHARE, and hides it otherwise. Bus subscriptions end through destroySignal, and
 * destroy also unregisters the media and suite listeners. View calls are skipped whenever no view
 * is attached.
 */
package com.zaltenex.liveclass.view.app.deskshare;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnAppUsingEvent;
import com.zaltenex.liveclass.flow.service.media.MediaListener;
import com.zaltenex.liveclass.flow.service.media.MediaListenerImpl;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.view.app.AppSlot;

import rx.android.schedulers.AndroidSchedulers;

public class DeskSharePresenter extends RxPresenter implements DeskShareContract.Presenter {
    private DeskShareContract.View view;

    private MediaService mediaService;
    private SuiteService suiteService;

    private MediaListener mediaListener;
    private SuiteListener suiteListener;

    /**
     * Last recorded stream range. A videoEnd of 0 means no range has been recorded yet. The values
     * outlive detach, so a later refresh replays them.
     */
    private long videoStart;
    private long videoEnd;

    public DeskSharePresenter(MediaService mediaService, SuiteService suiteService) {
        this.mediaService = mediaService;
        mediaListener = new MediaListenerImpl() {
            @Override
            public void onVideoStreamArrived(long start, long end, long uid, int width, int height) {
                updateVideoRange(width, height, start, end);
            }
        };
        this.mediaService.addListener(mediaListener);

        this.suiteService = suiteService;
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onLoginResult(int result) {
                if (result == 0) {
                    // Only a result of 0 refreshes the panel, using the suite's app id at that
                    // moment.
                    refreshView(DeskSharePresenter.this.suiteService.getAppId());
                }
            }
        };
        this.suiteService.addListener(suiteListener);

        RxBus.getDefault().toObservable(OnAppUsingEvent.class)
                .takeUntil(destroySignal())
                .filter(event -> event.getAppId() != AppId.NONE)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    refreshView(event.getAppId());
                });

        // SlideView事件监听
        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (DeskSharePresenter.this.view == null) {
                        return;
                    }
                    // Acts only when the panel sits outside the main slot in landscape: a visible
                    // slide refreshes the panel, and a hidden one stops its video.
                    if (DeskSharePresenter.this.view.getAppSlot() != AppSlot.Main &&
                            DeskSharePresenter.this.view.getScreenOrientation() == ScreenOrientation.Landscape) {
                        if (event.isVisible()) {
                            DeskSharePresenter.this.refreshApp();
                        } else {
                            DeskSharePresenter.this.stopVideo();
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        super.destroy();

        // Unregisters both listeners so no media or suite callback runs after destroy.
        mediaService.removeListener(mediaListener);
        mediaListener = null;

        suiteService.removeListener(suiteListener);
        suiteListener = null;
    }

    @Override
    public void attachView(DeskShareContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void refreshApp() {
        refreshView(suiteService.getAppId());
    }

    private void stopVideo() {
        if (this.view != null) {
            view.stopVideo();
        }
    }

    /**
     * When the guard holds, stores the new range and re-renders using the suite's current app id
     * rather than any id carried by the stream.
     */
    private void updateVideoRange(int width, int height, long start, long end) {
        if (width == AppId.DESK_SHARE) {
            videoStart = start;
            videoEnd = end;
            refreshView(suiteService.getAppId());
        }
    }

    private void refreshView(int appId) {
        if (DeskSharePresenter.this.view != null) {
            if (appId == AppId.DESK_SHARE) {
                view.showDesk();
                // Skips playback until a range exists; for example, after a stream with start 100
                // and end 200 this calls setVideoTime(100, 200).
                if (videoEnd != 0) {
                    view.setVideoTime(videoStart, videoEnd);
                }
            } else {
                view.hideDesk();
            }
        }
    }
}
