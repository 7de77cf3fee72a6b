/*
 * Listens on the event bus for five class events and turns each into a request to show one guide
 * type on the attached view. Each type is offered at most once per presenter through the
 * shownGuides map. It is also offered only while a boolean in the default shared preferences is
 * still true, and that boolean is cleared just before the guide is offered. Subscriptions last
 * until destroySignal() emits and deliver on the Android main thread, so the handlers, the map and
 * positionCount are all touched from that thread. Events that arrive while no view is attached are
 * ignored and leave the type open for a later event.
 */
package com.zaltenex.liveclass.view.other.guide;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnAppPositionCountChangedEvent;
import com.zaltenex.liveclass.flow.message.camera.ShowPreviewEvent;
import com.zaltenex.liveclass.flow.message.chat.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.message.mic.SetMicOpenEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class GuidePresenter extends RxPresenter implements GuideContract.Presenter {

    private GuideContract.View view;

    private Context context;
    private int positionCount;

    /**
     * Per-session record of handled types, seeded false for exactly the five types the handlers
     * request, so tryShowGuide can unbox get() for them; HandUp and None have no entry.
     */
    private Map<GuideType, Boolean> shownGuides = new HashMap<>();

    public GuidePresenter(Context context) {
        // Stores the application context rather than the one passed in; the preference helpers
        // read through it.
        this.context = context.getApplicationContext();

        shownGuides.put(GuideType.MoreAction, false);
        shownGuides.put(GuideType.Microphone, false);
        shownGuides.put(GuideType.Camera, false);
        shownGuides.put(GuideType.Switch, false);
        shownGuides.put(GuideType.NewMessage, false);

        // A class state change offers MoreAction, which also queues HandUp in tryShowGuide.
        RxBus.getDefault().toObservable(OnClassStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onClassStateChanged((OnClassStateChangedEvent) event);
                    }

                    public void onClassStateChanged(OnClassStateChangedEvent event) {
                        tryShowGuide(GuideType.MoreAction);
                    }
                });
        RxBus.getDefault().toObservable(SetMicOpenEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onMicOpenChanged((SetMicOpenEvent) event);
                    }

                    public void onMicOpenChanged(SetMicOpenEvent event) {
                        tryShowGuide(GuideType.Microphone);
                    }
                });
        RxBus.getDefault().toObservable(ShowPreviewEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onPreviewShown((ShowPreviewEvent) event);
                    }

                    public void onPreviewShown(ShowPreviewEvent event) {
                        tryShowGuide(GuideType.Camera);
                    }
                });
        RxBus.getDefault().toObservable(OnAppPositionCountChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onPositionCountChanged((OnAppPositionCountChangedEvent) event);
                    }

                    public void onPositionCountChanged(
                            OnAppPositionCountChangedEvent event) {
                        // The count is stored on every event, including 0 or 1, so
                        // getPositionCount always reflects the latest value; for example, a count
                        // of 2 offers Switch, and a later count of 1 only updates the field.
                        positionCount = event.getAppPositionCount();
                        if (positionCount > 1) {
                            tryShowGuide(GuideType.Switch);
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnNewMessageEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object event) {
                        onNewMessage((OnNewMessageEvent) event);
                    }

                    public void onNewMessage(OnNewMessageEvent event) {
                        tryShowGuide(GuideType.NewMessage);
                    }
                });
    }

    @Override
    public void attachView(GuideContract.View guideView) {
        view = guideView;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context = null;
    }

    /**
     * Last count received from the bus, 0 until the first OnAppPositionCountChangedEvent;
     * GuideView reads it to place the Switch guide.
     */
    @Override
    public int getPositionCount() {
        return positionCount;
    }

    public boolean isViewShowingGuide() {
        // False when no view is attached; otherwise it is whether a guide dialog is on screen.
        return view != null && view.isGuideShowing();
    }

    /**
     * The preference is written false before the view is asked to show, so a guide is spent once
     * offered even though the view may drop it when orientation or layout doesn't fit. The type is
     * marked handled whether or not the preference allowed it, so later events skip the preference
     * read. HandUp has no flag of its own and rides on MoreAction's.
     */
    private void tryShowGuide(GuideType type) {
        if (view != null && !shownGuides.get(type)) {
            if (isGuideEnabled(type)) {
                setGuideEnabled(type, false);
                view.showGuide(type);
                if (type == GuideType.MoreAction) {
                    // 这里一次性展示了两个
                    view.showGuide(GuideType.HandUp);
                }
            }
            shownGuides.put(type, true);
        }
    }

    private boolean isGuideEnabled(GuideType type) {
        // The key is the prefix plus the enum name, e.g. lc_show_guide_Camera; an absent key reads
        // as true, so every guide starts enabled.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("lc_show_guide_" + type, true);
    }

    private void setGuideEnabled(GuideType type, boolean enabled) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("lc_show_guide_" + type, enabled);
        // commit() writes synchronously, here on the main thread where the handlers run.
        editor.commit();
    }
}
