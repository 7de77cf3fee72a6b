/*
 * Drives the landscape side panel from three RxBus events, each delivered on the main thread and
 * ended by the destroy signal. Orientation changes set the panel at once without animation,
 * showing it only in landscape with a second app. Changes in the app position count show the panel
 * with animation when there is more than one position. Explicit visibility requests are obeyed as
 * given. The last two act only in landscape while a view is attached, using the orientation stored
 * by the first subscription.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnAppPositionCountChangedEvent;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.slide.SetSlideVisibilityEvent;
import com.zaltenex.liveclass.view.app.AppControl;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class SlidePresenter extends RxPresenter implements SlideContract.Presenter {
    private SlideContract.View view;
    private AppControl appControl;

    /**
     * This is null until the first orientation event, so position count changes and visibility
     * requests are ignored until one arrives.
     */
    private ScreenOrientation orientation;
    /**
     * The count is stored on every event, even when no view is attached or the screen is not
     * landscape.
     */
    private int positionCount;

    public SlidePresenter(AppControl appControl) {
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
                        if (view != null) {
                            // For example, landscape with a second app shows the panel, while
                            // landscape without one, or portrait, hides it.
                            if (orientation == ScreenOrientation.Landscape
                                    && SlidePresenter.this.appControl.hasSecondApp()) {
                                view.showSlide(false);
                            } else {
                                view.hideSlide(false);
                            }
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnAppPositionCountChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnAppPositionCountChangedEvent>() {
                    @Override
                    public void call(OnAppPositionCountChangedEvent onAppPositionCountChangedEvent) {
                        handlePositionCountChanged(onAppPositionCountChangedEvent);
                    }

                    public void handlePositionCountChanged(OnAppPositionCountChangedEvent event) {
                        positionCount = event.getAppPositionCount();
                        if (view != null && orientation == ScreenOrientation.Landscape) {
                            // For example, a count of 2 wants the panel shown, and a count of 1 or
                            // 0 wants it hidden.
                            boolean visible = positionCount > 1;
                            // Comparing with the view's current state first means an unchanged
                            // count does not post another OnSlideVisibilityChangedEvent through
                            // showSlide or hideSlide.
                            if (visible != view.isSlideShown()) {
                                if (visible) {
                                    view.showSlide(true);
                                } else {
                                    view.hideSlide(true);
                                }
                            }
                        }
                    }
                });

        RxBus.getDefault().toObservable(SetSlideVisibilityEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetSlideVisibilityEvent>() {
                    @Override
                    public void call(SetSlideVisibilityEvent setSlideVisibilityEvent) {
                        handleSetSlideVisibility(setSlideVisibilityEvent);
                    }

                    public void handleSetSlideVisibility(SetSlideVisibilityEvent event) {
                        // Requests such as the one from the control's tap are ignored in portrait
                        // or when no view is attached.
                        if (view != null && orientation == ScreenOrientation.Landscape) {
                            boolean anim = event.isAnimated();
                            if (event.isVisible()) {
                                view.showSlide(anim);
                            } else {
                                view.hideSlide(anim);
                            }
                        }
                    }
                });

    }

    @Override
    public void attachView(SlideContract.View view) {
        // Attaching does not move the panel. It stays where the view left it until the next event.
        this.view = view;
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
