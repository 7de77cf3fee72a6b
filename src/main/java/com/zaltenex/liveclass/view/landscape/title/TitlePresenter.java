/*
 * Backs the landscape title bar with data from CourseService and reacts to outside events.
 * Listeners added to SuiteService and CourseService in the constructor ask the view to refresh its
 * settings or title. RxBus subscriptions show or hide the bar on SetTitleViewVisibleEvent and hide
 * it when the activity pauses. A show request can start a five-second timer, kept in
 * hideTitleSubscription, that hides the bar again; a newer request replaces it. onDestroy must run
 * to unregister the two service listeners.
 */
package com.zaltenex.liveclass.view.landscape.title;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ActivityEvent;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.message.OnLiveClassActivityEvent;
import com.zaltenex.liveclass.flow.message.SetTitleViewVisibleEvent;
import com.zaltenex.liveclass.flow.service.course.CourseListener;
import com.zaltenex.liveclass.flow.service.course.CourseListenerImpl;
import com.zaltenex.liveclass.flow.service.course.CourseService;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TitlePresenter extends RxPresenter implements TitleContract.Presenter {
    private CourseService courseService;
    private CourseListener courseListener;
    private SuiteService suiteService;
    private SuiteListener suiteListener;

    /**
     * Null when no view is attached; listener, event and timer callbacks all skip their work in
     * that case.
     */
    private TitleContract.View view;

    /**
     * The pending auto-hide timer, or null when none is scheduled; at most one exists because
     * scheduling cancels the previous one first.
     */
    private Subscription hideTitleSubscription;

    public TitlePresenter(CourseService courseService, SuiteService suiteService) {
        CLog.i("LC:TitlePresenter", "new");

        this.suiteService = suiteService;
        this.suiteListener = new SuiteListenerImpl() {
            @Override
            public void onStateChanged(int state) {
                if (view != null) {
                    // Only state value 0 refreshes the settings; other states are ignored.
                    if (state == 0) {
                        view.updateSetting();
                    }
                }
            }

            @Override
            public void onAppChanged(int appId) {
                if (view != null) {
                    view.updateSetting();

                    // Switching to AppId.VIDEO also closes an open setting popup after the
                    // refresh.
                    if (appId == AppId.VIDEO) {
                        view.dismissSettingPopup();
                    }
                }
            }

            @Override
            public void onConfigChanged() {
                if (view != null) {
                    view.updateSetting();
                }
            }

            @Override
            public void onPermissionChanged() {
                if (view != null) {
                    view.updateSetting();
                }
            }
        };
        this.suiteService.addListener(this.suiteListener);

        this.courseService = courseService;
        this.courseListener = new CourseListenerImpl() {
            @Override
            public void onOnlineCountChanged(int onlineCount) {
                updateOnlineCount(onlineCount);
            }
        };
        this.courseService.addListener(this.courseListener);

        RxBus.getDefault().toObservable(SetTitleViewVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetTitleViewVisibleEvent>() {
                    @Override
                    public void call(SetTitleViewVisibleEvent event) {
                        // Forwards both flags, so the poster chooses between a timed show and a
                        // show that stays up.
                        applyTitleVisibility(event.isVisible(), event.isAutoDismiss());
                    }
                });

        RxBus.getDefault().toObservable(OnLiveClassActivityEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnLiveClassActivityEvent>() {
                    @Override
                    public void call(OnLiveClassActivityEvent event) {
                        if (view != null) {
                            ActivityEvent activityEvent = event.getActivityEvent();
                            // A pause hides the bar; other activity events are ignored.
                            if (activityEvent == ActivityEvent.PAUSE) {
                                view.setViewVisible(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void attachView(TitleContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CLog.i("LC:TitlePresenter", "end");

        // Both listeners were added in the constructor; removing them stops the services from
        // calling back into this presenter after it ends.
        suiteService.removeListener(suiteListener);
        suiteListener = null;

        courseService.removeListener(courseListener);
        courseListener = null;
    }

    @Override
    public String getClassName() {
        return courseService.getCourseTitle();
    }

    @Override
    public int getOnlineCount() {
        return courseService.getOnlineCount();
    }

    @Override
    public boolean isChatEnabled() {
        return courseService.isLocalChatEnabled();
    }

    @Override
    public void setChatEnabled(boolean enabled) {
        courseService.setLocalChatEnabled(enabled);
    }

    @Override
    public boolean isCameraOn() {
        return courseService.isVideoEnabled();
    }

    @Override
    public void setCameraEnabled(boolean enabled) {
        courseService.setVideoEnabled(enabled);
    }

    @Override
    public boolean isSettingEnabled() {
        // Always false, so TitleView keeps the setting button INVISIBLE and the setting popup
        // cannot be opened from it.
        return false;
    }

    /**
     * Flips the bar on demand: a visible bar is hidden and its timer cancelled, and a hidden bar
     * is shown with auto-hide.
     */
    public void toggleTitleView() {
        if (view != null) {
            if (view.isViewVisible()) {
                applyTitleVisibility(false, true);
            } else {
                applyTitleVisibility(true, true);
            }
        }
    }

    private void updateOnlineCount(int count) {
        CLog.d("LC:TitlePresenter", "updateOnlineCount " + count);

        if (this.view != null) {
            // The passed count is only logged; updateTitle re-reads the count and the title
            // through getOnlineCount and getClassName.
            this.view.updateTitle();
        }
    }

    /**
     * Only a visible bar with autoDismiss set gets the timer. Hiding, or showing without
     * autoDismiss, cancels any pending hide, so an earlier timer cannot hide a bar that should
     * stay.
     */
    private void applyTitleVisibility(boolean visible, boolean autoDismiss) {
        if (view != null) {
            view.setViewVisible(visible);

            if (visible) {
                if (autoDismiss) {
                    scheduleHideTitle();
                } else {
                    cancelHideTitle();
                }
            } else {
                cancelHideTitle();
            }
        }
    }

    private void scheduleHideTitle() {
        // Restarts the countdown: a second show request 3 s into a timer replaces it, so the bar
        // hides 5 s after the latest request, at 8 s.
        cancelHideTitle();

        hideTitleSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (view != null) {
                            view.setViewVisible(false);
                        }
                    }
                });
    }

    private void cancelHideTitle() {
        if (hideTitleSubscription != null) {
            // Nulling after unsubscribing makes repeated cancels no-ops.
            hideTitleSubscription.unsubscribe();
            hideTitleSubscription = null;
        }
    }
}
