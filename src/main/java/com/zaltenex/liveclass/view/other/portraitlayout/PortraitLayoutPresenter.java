package com.zaltenex.liveclass.view.other.portraitlayout;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;

import rx.functions.Action1;

/**
 * <p>
 * PortraitLayout的Presenter
 */
public class PortraitLayoutPresenter extends RxPresenter implements PortraitLayoutContract.Presenter {

    /**
     * Null while detached; the event handler checks it before forwarding.
     */
    protected PortraitLayoutContract.View view;

    /**
     * Subscribes once at construction and stays subscribed until destroySignal() fires, even while
     * no view is attached. Events that arrive while detached are dropped and are not replayed on
     * attach. Unlike the answer-card presenter, no main-thread hop is applied here.
     */
    public PortraitLayoutPresenter() {

        // 监听屏幕方向改变事件
        RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class)
                .takeUntil(destroySignal())
                .subscribe(new Action1<OnScreenOrientationChangedEvent>() {
                    @Override
                    public void call(OnScreenOrientationChangedEvent onScreenOrientationChangedEvent) {
                        handleOrientationChanged(onScreenOrientationChangedEvent);
                    }

                    private void handleOrientationChanged(OnScreenOrientationChangedEvent onScreenOrientationChangedEvent) {
                        if (view != null) {
                            view.onOrientationChanged(onScreenOrientationChangedEvent.getOrientation());
                        }
                    }
                });
    }

    @Override
    public void attachView(PortraitLayoutContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
