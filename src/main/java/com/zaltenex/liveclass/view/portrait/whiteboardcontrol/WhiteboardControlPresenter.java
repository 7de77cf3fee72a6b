/*
 * Watches the RxBus for whiteboard permission changes and, on the main thread, tells the attached
 * view to show or hide the orientation prompt. The view is held between attachView and detachView;
 * events with no view attached are ignored, so after attaching the prompt only updates on the next
 * permission change.
 */
package com.zaltenex.liveclass.view.portrait.whiteboardcontrol;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.permission.WhiteboardPermissionChangedEvent;
import com.zaltenex.whiteboard.WhiteboardAuth;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class WhiteboardControlPresenter extends RxPresenter implements WhiteboardControlContract.Presenter {
    private WhiteboardControlContract.View view;

    /**
     * Subscribed once at construction; the subscription ends once destroySignal() emits.
     */
    public WhiteboardControlPresenter() {
        // RxBus事件监听
        RxBus.getInstance().toObservable(WhiteboardPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WhiteboardPermissionChangedEvent>() {
                    @Override
                    public void call(WhiteboardPermissionChangedEvent event) {
                        onPermissionChanged(event);
                    }

                    public void onPermissionChanged(WhiteboardPermissionChangedEvent event) {
                        if (view != null) {
                            // The prompt is shown when WhiteboardAuth.check accepts the event's
                            // permissions for 2L and hidden otherwise, so losing that permission
                            // removes the prompt.
                            if (WhiteboardAuth.check(event.getPermissions(), 2L)) {
                                // 具有该白板权限时, 提示切换横屏
                                view.showOrientationPrompt();
                            } else {
                                view.hideOrientationPrompt();
                            }
                        }
                    }
                });
    }

    @Override
    public void attachView(WhiteboardControlContract.View view) {
        this.view = view;

    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
