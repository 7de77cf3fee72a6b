/*
 * Feeds the portrait notice view from a NoticeComponent and two RxBus events: ShowNoticeEvent
 * displays the notice it carries and DismissNoticeEvent hides the view. Both subscriptions are set
 * up in the constructor, run on the main thread and end when destroySignal() emits. attachView
 * pushes the component's selected notice at once, so a view attached late still shows the current
 * state. dismiss, getCurrentNotice and getNoticeLink delegate straight to the component.
 */
package com.zaltenex.liveclass.view.portrait.notice;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.component.NoticeComponent;
import com.zaltenex.liveclass.flow.message.notice.DismissNoticeEvent;
import com.zaltenex.liveclass.flow.message.notice.ShowNoticeEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NoticePresenterP extends RxPresenter implements NoticeContractP.Presenter {

    private NoticeContractP.View view;
    private NoticeComponent noticeComponent;

    public NoticePresenterP(NoticeComponent noticeComponent) {
        this.noticeComponent = noticeComponent;

        // 监听显示公告消息
        RxBus.getDefault().toObservable(ShowNoticeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowNoticeEvent>() {
                    @Override
                    public void call(ShowNoticeEvent event) {
                        if (view != null) {
                            view.showNotice(event.getNotice());
                        }
                    }
                });

        // 监听隐藏公告消息
        RxBus.getDefault().toObservable(DismissNoticeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DismissNoticeEvent>() {
                    @Override
                    public void call(DismissNoticeEvent event) {
                        if (view != null) {
                            view.hide();
                        }
                    }
                });
    }

    @Override
    public void attachView(NoticeContractP.View view) {
        // The view must be non-null here, since it is used right away to show or hide.
        this.view = view;

        Notice notice = noticeComponent.selectNextNotice();
        if (notice != null) {
            this.view.showNotice(notice);
        } else {
            this.view.hide();
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void dismiss() {
        // Only disables the notice in the component and leaves the view untouched, so callers such
        // as the view's refresh re-query and redraw themselves.
        noticeComponent.disableCurrentNotice();
    }

    @Override
    public Notice getCurrentNotice() {
        // Returns selectNextNotice(), the same choice attachView makes, rather than the
        // component's getCurrentNotice().
        return noticeComponent.selectNextNotice();
    }

    @Override
    public Notice getNoticeLink() {
        return noticeComponent.getCurrentNotice();
    }
}
