/*
 * Keeps the portrait tab bar in step with the page, the online count and the IM state. The
 * constructor subscribes to four RxBus events on the main thread until destroySignal() emits. Page
 * changes and online count updates go straight to the view, while IM state and unread changes both
 * recompute the consultation state through refreshState. attachView first pushes the current page
 * from the page component, the count from the course service and the IM state, so events missed
 * while detached do not leave the view stale.
 */
package com.zaltenex.liveclass.view.portrait.tabbar;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.component.IMComponent;
import com.zaltenex.liveclass.flow.component.PortraitPageComponent;
import com.zaltenex.liveclass.flow.message.OnLineCountChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnStateChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnUnreadChangedEvent;
import com.zaltenex.liveclass.flow.message.page.OnPortraitPageChangedEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.model.IMState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TabBarPresenter extends RxPresenter implements TabBarContract.Presenter {

    private TabBarContract.View view;

    private CourseService courseService;
    private IMComponent imComponent;
    private PortraitPageComponent pageComponent;

    public TabBarPresenter(CourseService courseService, IMComponent imComponent, PortraitPageComponent pageComponent) {
        this.courseService = courseService;
        this.imComponent = imComponent;
        this.pageComponent = pageComponent;

        // 监听 竖屏页面切换 消息
        RxBus.getDefault().toObservable(OnPortraitPageChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPortraitPageChangedEvent>() {
                    @Override
                    public void call(OnPortraitPageChangedEvent event) {
                        // A null view skips the update; attachView later reads the page and the
                        // count afresh.
                        if (view != null) {
                            view.showPage(event.getPortraitPage());
                        }
                    }
                });

        // 监听 在线人数更新 消息
        RxBus.getDefault().toObservable(OnLineCountChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnLineCountChangedEvent>() {
                    @Override
                    public void call(OnLineCountChangedEvent event) {
                        if (view != null) {
                            view.setOnlineCount(event.getLineCount());
                        }
                    }
                });


        // 监听 IM 模块状态改变 消息
        RxBus.getDefault().toObservable(OnStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnStateChangedEvent>() {
                    @Override
                    public void call(OnStateChangedEvent event) {
                        // The event's contents are not used; refreshState reads both state and
                        // unread flag from imComponent.
                        refreshState();
                    }
                });

        // 监听 IM 消息未读状态改变 消息
        RxBus.getDefault().toObservable(OnUnreadChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnUnreadChangedEvent>() {
                    @Override
                    public void call(OnUnreadChangedEvent event) {
                        refreshState();
                    }
                });
    }

    @Override
    public void attachView(TabBarContract.View view) {
        this.view = view;
        this.view.showPage(pageComponent.getPage());
        this.view.setOnlineCount(courseService.getOnlineCount());
        refreshState();
    }

    private void refreshState() {
        // Also called from bus events, which can arrive after detachView, so a null view means
        // there is nothing to update.
        if (view != null) {
            IMState state = imComponent.getState();
            // Consultation is enabled for Enable and also for Fail, so a failed IM still leaves
            // the tab tappable; every other state disables it.
            if (state == IMState.Enable || state == IMState.Fail) {
                view.setConsultationEnabled(true);
            } else {
                view.setConsultationEnabled(false);
            }

            // The red dot follows unread messages only in Enable; in Fail or any other state it is
            // hidden, so Fail gives an enabled tab with no dot.
            if (state == IMState.Enable) {
                boolean unread = imComponent.hasUnreadMessages();
                view.setRedDotVisible(unread);
            } else {
                view.setRedDotVisible(false);
            }
        }
    }

    @Override
    public void detachView() {
        // The subscriptions stay alive after detaching; they end only on destroy.
        view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
