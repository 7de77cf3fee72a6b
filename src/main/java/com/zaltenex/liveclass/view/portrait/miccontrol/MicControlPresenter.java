/*
 * Drives the mic countdown view from mic permission changes on the RxBus: granting permission
 * shows it and revoking hides it. The subscription is made in the constructor and lasts until
 * destroySignal() emits. attachView and detachView only swap the view reference.
 */
package com.zaltenex.liveclass.view.portrait.miccontrol;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.mic.OnMicPermissionChangedEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class MicControlPresenter extends RxPresenter implements MicControlContract.Presenter {

    private MicControlContract.View view;

    public MicControlPresenter() {
        // 监听用户麦克风权限变化消息
        RxBus.getDefault().toObservable(OnMicPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMicPermissionChangedEvent>() {
                    @Override
                    public void call(OnMicPermissionChangedEvent event) {
                        // Events arriving while no view is attached are dropped, and attachView
                        // does not replay the latest permission.
                        if (view != null) {
                            if (event.getMicPermission()) {
                                view.show();
                            } else {
                                view.hide();
                            }
                        }
                    }
                });
    }


    @Override
    public void attachView(MicControlContract.View view) {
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
