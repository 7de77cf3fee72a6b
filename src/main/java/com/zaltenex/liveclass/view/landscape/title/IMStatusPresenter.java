/*
 * Keeps the title bar's IM widgets in step with IMComponent. RxBus subscriptions made in the
 * constructor forward state, user-list, multi-talk and unread events to the attached view.
 * attachView pulls a full snapshot so a freshly bound view starts correct. The view reference is
 * the shared state: attachView sets it and detachView clears it. The view pulls the assistant list
 * through getUsers when it first builds its popup.
 */
package com.zaltenex.liveclass.view.landscape.title;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.component.IMComponent;
import com.zaltenex.liveclass.flow.message.im.OnMultiTalkChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnStateChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnUserListChangedEvent;
import com.zaltenex.liveclass.flow.message.im.UpdateUnreadEvent;
import com.zaltenex.liveclass.model.IMState;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 展示当前IM模块状态的子Presenter
 */
public class IMStatusPresenter extends RxPresenter implements IMStatusContract.Presenter {
    /**
     * Source of the current state, the multi-talk flag, the unread flag and the assistant list;
     * fixed at construction.
     */
    private IMComponent imComponent;
    /**
     * Null whenever no view is attached.
     */
    private IMStatusContract.View view;

    /**
     * All four subscriptions end at destroySignal(). Each handler checks view for null because
     * events can arrive before attachView or after detachView.
     */
    public IMStatusPresenter(IMComponent imComponent) {
        CLog.i("LC:IMStatusPresenter", "new");

        this.imComponent = imComponent;

        // 状态更新
        RxBus.getDefault().toObservable(OnStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnStateChangedEvent>() {
                    @Override
                    public void call(OnStateChangedEvent event) {
                        // A state change re-reads everything from imComponent instead of using the
                        // event, so the view also gets fresh multi-talk and unread flags when the
                        // state becomes Enable.
                        updateView();
                    }
                });

        // 用户列表更新
        RxBus.getDefault().toObservable(OnUserListChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnUserListChangedEvent>() {
                    @Override
                    public void call(OnUserListChangedEvent event) {
                        if (view != null) {
                            // Passes the event's list straight through; the view decides whether
                            // to close its popup when the list is empty.
                            view.showUserList(event.getUsers());
                        }
                    }
                });

        // 多人讨论
        RxBus.getDefault().toObservable(OnMultiTalkChangedEvent.class)
                .takeUntil(destroySignal())
                .subscribe(new Action1<OnMultiTalkChangedEvent>() {
                    @Override
                    public void call(OnMultiTalkChangedEvent event) {
                        if (view != null) {
                            view.showUserListButton(event.getMultiTalk());
                        }
                    }
                });

        // 未读消息
        RxBus.getDefault().toObservable(UpdateUnreadEvent.class)
                .takeUntil(destroySignal())
                .subscribe(new Action1<UpdateUnreadEvent>() {
                    @Override
                    public void call(UpdateUnreadEvent event) {
                        if (view != null) {
                            view.showUnread(event.getUnread());
                        }
                    }
                });
    }

    @Override
    public void attachView(IMStatusContract.View view) {
        this.view = view;

        // Events posted while no view was attached were dropped by the null checks, so the current
        // state is pushed here right away.
        updateView();
    }

    private void updateView() {
        if (view != null) {
            IMState state = imComponent.getState();

            view.showState(state);

            // updateView touches the list button and unread badge only in Enable; for Disable,
            // Fail and Login the view's showState already hides them.
            if (state == IMState.Enable) {
                boolean multiTalk = imComponent.isMultiTalkEnabled();
                view.showUserListButton(multiTalk);

                boolean unread = imComponent.hasUnreadMessages();
                view.showUnread(unread);
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CLog.i("LC:IMStatusPresenter", "end");
    }

    @Override
    public List<User> getUsers() {
        // Read by the view only when it first creates its user-list popup; later changes arrive
        // through OnUserListChangedEvent.
        return imComponent.getAssistantList();
    }
}
