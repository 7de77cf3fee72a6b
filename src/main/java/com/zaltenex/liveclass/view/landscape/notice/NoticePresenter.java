/*
 * Connects the notice view to a NoticeComponent and to bus events. Show and dismiss events from
 * RxBus are delivered on the main thread and forwarded to whichever view is attached at that
 * moment. Both subscriptions end when the destroy signal fires. attachView immediately shows the
 * component's next notice or hides the banner. The getters and dismissNotice pass straight through
 * to the component.
 */
package com.zaltenex.liveclass.view.landscape.notice;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.component.NoticeComponent;
import com.zaltenex.liveclass.flow.message.notice.DismissNoticeEvent;
import com.zaltenex.liveclass.flow.message.notice.ShowNoticeEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class NoticePresenter extends RxPresenter implements NoticeContract.Presenter {
    private NoticeContract.View view;
    private NoticeComponent component;

    public NoticePresenter(NoticeComponent component) {
        this.component = component;

        // Events that arrive while no view is attached are dropped rather than queued. The next
        // attachView reads the component instead.
        RxBus.getDefault().toObservable(ShowNoticeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowNoticeEvent>() {
                    @Override
                    public void call(ShowNoticeEvent showNoticeEvent) {
                        handleShowNotice(showNoticeEvent);
                    }

                    public void handleShowNotice(ShowNoticeEvent event) {
                        if (view != null) {
                            view.showNotice(event.getNotice());
                        }
                    }
                });

        RxBus.getDefault().toObservable(DismissNoticeEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DismissNoticeEvent>() {
                    @Override
                    public void call(DismissNoticeEvent dismissNoticeEvent) {
                        handleDismissNotice(dismissNoticeEvent);
                    }

                    public void handleDismissNotice(DismissNoticeEvent event) {
                        if (view != null) {
                            view.hideNotice();
                        }
                    }
                });
    }

    @Override
    public void attachView(NoticeContract.View view) {
        this.view = view;

        // Asking the component here, instead of waiting for an event, sets the banner as soon as a
        // view is attached or reattached.
        Notice notice = component.selectNextNotice();
        if (notice != null) {
            this.view.showNotice(notice);
        } else {
            this.view.hideNotice();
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
    public Notice getNotice() {
        // getNotice asks the component to select the next notice, while getLinkedNotice reads the
        // current one without selecting.
        return component.selectNextNotice();
    }

    @Override
    public Notice getLinkedNotice() {
        return component.getCurrentNotice();
    }

    @Override
    public void dismissNotice() {
        // Only the component is told. The view must then ask for the next notice itself, as
        // NoticeView.onCloseClicked does.
        component.disableCurrentNotice();
    }
}
