/*
 * Decides when the control that reopens the side panel is visible. It listens on RxBus for
 * orientation changes, which it stores in orientation, and for side panel visibility changes. The
 * control appears only when the panel has just been hidden, the screen is landscape and appControl
 * reports a second app. Leaving landscape hides it, attachView starts it hidden, and both
 * subscriptions end on destroy.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.view.app.AppControl;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SlideControlPresenter extends RxPresenter implements SlideControlContract.Presenter {
    private SlideControlContract.View view;
    private AppControl appControl;

    /**
     * This is null until the first orientation event, so until then every panel visibility event
     * hides the control.
     */
    private ScreenOrientation orientation;

    public SlideControlPresenter(AppControl appControl) {
        this.appControl = appControl;

        RxBus.getDefault().toObservable(OnScreenOrientationChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnScreenOrientationChangedEvent>() {
                    @Override
                    public void call(OnScreenOrientationChangedEvent onScreenOrientationChangedEvent) {
                        handleOrientationChanged(onScreenOrientationChangedEvent);
                    }

                    public void handleOrientationChanged(OnScreenOrientationChangedEvent event) {
                        orientation = event.getOrientation();
                        // Only a change away from landscape acts here. Turning to landscape leaves
                        // the control as it is until the next panel visibility event.
                        if (view != null && orientation != ScreenOrientation.Landscape) {
                            view.hideControl();
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnSlideVisibilityChangedEvent>() {
                    @Override
                    public void call(OnSlideVisibilityChangedEvent onSlideVisibilityChangedEvent) {
                        handleSlideVisibilityChanged(onSlideVisibilityChangedEvent);
                    }

                    public void handleSlideVisibilityChanged(OnSlideVisibilityChangedEvent event) {
                        if (view != null) {
                            // For example, the panel hiding in landscape with a second app shows
                            // the control. The panel showing, portrait orientation, or no second
                            // app hides it.
                            if (event.isVisible() == false && orientation == ScreenOrientation.Landscape && SlideControlPresenter.this.appControl.hasSecondApp()) {
                                view.showControl();
                            } else {
                                view.hideControl();
                            }
                        }
                    }
                });

    }

    @Override
    public void attachView(SlideControlContract.View view) {
        this.view = view;

        // A newly attached view starts hidden and is shown only by a later visibility event.
        this.view.hideControl();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        appControl = null;
    }
}
