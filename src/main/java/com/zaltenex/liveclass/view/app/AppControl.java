package com.zaltenex.liveclass.view.app;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnAppPositionCountChangedEvent;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.flow.message.app.OnAppViewVisibilityChangedEvent;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;
import com.zaltenex.liveclass.view.ViewLayout;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

/**
 * Coordinates where the Course, Teacher, Other and Student windows sit. displayManager holds which
 * type occupies which slot. Each change is turned into layouts by ViewLayout.layoutFor() and
 * pushed to that type's AppCollect with the new slot and orientation. Changes come from three
 * RxBus subscriptions, all ended by destroy(): main-window requests, visibility reports posted by
 * AppView.setShowing(), and slide visibility. Showing or hiding a window also posts an
 * OnAppPositionCountChangedEvent with the new active count.
 */
public class AppControl {
    private ScreenOrientation orientation;
    private PublishSubject<String> destroySubject = PublishSubject.create();
    private DisplayManager displayManager = new DisplayManager();
    private Map<AppType, AppCollect> collects = new HashMap<>();

    public AppControl() {
        collects.put(AppType.Course, new AppCollect(AppType.Course));
        collects.put(AppType.Teacher, new AppCollect(AppType.Teacher));
        collects.put(AppType.Other, new AppCollect(AppType.Other));
        collects.put(AppType.Student, new AppCollect(AppType.Student));

        // Only this subscription is moved to the main thread. The two below run on whatever thread
        // posts the event.
        RxBus.getInstance().toObservable(ChangeMainDisplayEvent.class)
                .takeUntil(destroySubject.asObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ChangeMainDisplayEvent>() {
            @Override
            public void call(ChangeMainDisplayEvent event) {
                handleEvent(event);
            }

            public void handleEvent(ChangeMainDisplayEvent event) {
                changeMainDisplay(event.getAppType());
            }
        });

        RxBus.getInstance().toObservable(OnAppViewVisibilityChangedEvent.class)
                .takeUntil(destroySubject.asObservable())
                .subscribe(new Action1<OnAppViewVisibilityChangedEvent>() {
            @Override
            public void call(OnAppViewVisibilityChangedEvent event) {
                handleEvent(event);
            }

            public void handleEvent(OnAppViewVisibilityChangedEvent event) {
                onVisibilityChanged(event.getAppType(), event.getVisible());
            }
        });

        RxBus.getInstance().toObservable(OnSlideVisibilityChangedEvent.class)
                .takeUntil(destroySubject.asObservable())
                .subscribe(new Action1<OnSlideVisibilityChangedEvent>() {
            @Override
            public void call(OnSlideVisibilityChangedEvent event) {
                if (event.isVisible()) {
                    relayoutLandscape(event.isAnimated());
                } else {
                    relayoutLandscapeMain(event.isAnimated());
                }
            }
        });
    }


    /**
     * Emitting on destroySubject ends all three subscriptions through their takeUntil.
     */
    public void destroy() {
        destroySubject.onNext("destroy");
        destroySubject.onCompleted();
    }

    /**
     * Types without a collect, such as None, are ignored.
     */
    public void addView(AppType appType, AppView view) {
        AppCollect appCollect = collects.get(appType);
        if (appCollect != null) {
            appCollect.addView(view);
        }
    }

    public boolean hasSecondApp(){
        return displayManager.getTypeInSlot(AppSlot.Second) != AppType.None;
    }

    /**
     * Until this is first called, orientation is null, so layoutFor matches neither orientation
     * and returns an empty AppLayout.
     */
    public void setOrientation(ScreenOrientation screenOrientation) {
        orientation = screenOrientation;
        relayoutAll();
    }

    /**
     * Puts appType into Main. When swapTypes reports a change, it re-lays out only the two swapped
     * types, each in its new slot.
     */
    private void changeMainDisplay(AppType appType) {
        AppType oldType = displayManager.getTypeInSlot(AppSlot.Main);
        if (displayManager.swapTypes(oldType, appType)) {
            int count = displayManager.getActiveCount();
            applyLayout(appType, displayManager.getSlotOf(appType), count);
            applyLayout(oldType, displayManager.getSlotOf(oldType), count);
        }
    }

    private void onVisibilityChanged(AppType appType, boolean visible) {
        AppSlot slot = displayManager.getSlotOf(appType);
        // A FixedMain window keeps its slot whatever its visibility and is only laid out again.
        if( slot == AppSlot.FixedMain){
            applyLayout(appType, slot, displayManager.getActiveCount());
            return;
        }
        if (visible) {
            if (slot == AppSlot.None) {
                onAppShown(appType);
            }
        } else {
            // A hidden window frees its slot only if it holds one, is not Other, and no other view
            // of its type is still showing. One collect may hold several views.
            if (slot != AppSlot.None && appType != AppType.Other &&
                    !(collects.get(appType).hasShowingView())) {
                onAppHidden(appType);
            }
        }
    }

    private void onAppShown(AppType appType) {
        // Re-layout and the count event happen only when addType reports that the slot assignment
        // changed. removeType gates onAppHidden the same way.
        if (displayManager.addType(appType)) {
            int count = displayManager.getActiveCount();
            relayoutAll(count);
            // 发送事件通知窗口数量变化
            RxBus.getInstance().post(new OnAppPositionCountChangedEvent(count));
        }
    }

    private void onAppHidden(AppType appType) {
        if (displayManager.removeType(appType)) {
            int count = displayManager.getActiveCount();
            relayoutAll(count);
            // 发送事件通知窗口数量变化
            RxBus.getInstance().post(new OnAppPositionCountChangedEvent(count));
        }
    }

    /**
     * Uses the real active count, so small windows move into the right column, animated over 500
     * ms when requested. Does nothing outside Landscape.
     */
    private void relayoutLandscape(boolean animate) {
        if (orientation != ScreenOrientation.Landscape) {
            return;
        }
        int count = displayManager.getActiveCount();
        Map<AppType, AppSlot> slotMap = displayManager.getSlotMap();
        for (Map.Entry<AppType, AppSlot> entry : slotMap.entrySet()) {
            if (animate) {
                applyLayoutAnimated(entry.getKey(), entry.getValue(), count, 500);
            } else {
                applyLayout(entry.getKey(), entry.getValue(), count);
            }
        }
    }

    /**
     * 按单窗口数量布局所有窗口(仅横屏)
     */
    private void relayoutLandscapeMain(boolean animate) {
        if (orientation != ScreenOrientation.Landscape) {
            return;
        }
        // Forcing count 1 gives Main the full landscape screen and sends Second and Third to their
        // parked positions just past the right edge.
        int count = 1;
        Map<AppType, AppSlot> slotMap = displayManager.getSlotMap();
        for (Map.Entry<AppType, AppSlot> entry : slotMap.entrySet()) {
            if (animate) {
                applyLayoutAnimated(entry.getKey(), entry.getValue(), count, 500);
            } else {
                applyLayout(entry.getKey(), entry.getValue(), count);
            }
        }
    }

    /**
     * Used after an orientation change, taking the active count from displayManager.
     */
    private void relayoutAll() {
        int count = displayManager.getActiveCount();
        Map<AppType, AppSlot> slotMap = displayManager.getSlotMap();
        for (Map.Entry<AppType, AppSlot> entry : slotMap.entrySet()) {
            applyLayout(entry.getKey(), entry.getValue(), count);
        }
    }

    private void relayoutAll(int count) {
        Map<AppType, AppSlot> slotMap = displayManager.getSlotMap();
        for (Map.Entry<AppType, AppSlot> entry : slotMap.entrySet()) {
            applyLayout(entry.getKey(), entry.getValue(), count);
        }
    }

    /**
     * Bounds are applied before setSlot and setOrientation, so views get onLayoutChanged before
     * onAppSlotChanged and onScreenOrientationChanged.
     */
    private void applyLayout(AppType appType, AppSlot appSlot, int count) {
        AppLayout layout = ViewLayout.layoutFor(orientation, appSlot, count);
        AppCollect collect = collects.get(appType);
        collect.setLayout(layout);
        collect.setSlot(appSlot);
        collect.setOrientation(orientation);
    }

    /**
     * The slot and orientation switch at once while the bounds are still interpolating toward the
     * new layout.
     */
    private void applyLayoutAnimated(AppType appType, AppSlot appSlot, int count, long animTime) {
        AppLayout layout = ViewLayout.layoutFor(orientation, appSlot, count);
        AppCollect collect = collects.get(appType);
        collect.animateTo(layout, animTime);
        collect.setSlot(appSlot);
        collect.setOrientation(orientation);
    }
}
