/*
 * Keeps the web-share panel in step with the suite session. Suite callbacks and app-using bus
 * events each call refreshView. It shows the view and passes it the shared page address while the
 * suite's current app is WEB_SHARE, and hides it otherwise. A suite reset hides the view directly.
 * The view is held only between attachView and detachView, so every update is skipped while none
 * is attached. release undoes the listener registration made in the constructor.
 */
package com.zaltenex.liveclass.view.app.webshare;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.AppId;
import com.zaltenex.liveclass.flow.message.suite.OnAppUsingEvent;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class WebSharePresenter extends RxPresenter implements WebShareContract.Presenter {

    private SuiteService suiteService;
    private SuiteListener suiteListener;

    private WebShareContract.View view;

    public WebSharePresenter(SuiteService suiteService) {
        this.suiteService = suiteService;
        this.suiteListener = new SuiteListenerImpl() {
            @Override
            public void onLoginResult(final int code) {
                // Only a zero result code refreshes the view; any other code leaves it as it is.
                if (code == 0) {
                    refreshView();
                }
            }

            @Override
            public void onSuiteChanged(String supplement) {
                refreshView();
            }

            @Override
            public void onSuiteUpdated() {
               refreshView();
            }

            @Override
            public void onSuiteReset(int num) {
                if (view != null) {
                    view.hide();
                }
            }
        };
        // Registered at construction, so callbacks can arrive before a view is attached; every
        // handler checks view for null first.
        this.suiteService.addListener(this.suiteListener);

        // takeUntil ends this subscription once destroySignal() fires. Events carrying AppId.NONE
        // are dropped, so they never trigger a refresh.
        RxBus.getDefault().toObservable(OnAppUsingEvent.class).takeUntil(destroySignal())
                .filter(new Func1<OnAppUsingEvent, Boolean>() {
                    @Override
                    public Boolean call(OnAppUsingEvent event) {
                        return event.getAppId() != AppId.NONE;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnAppUsingEvent>() {
                    @Override
                    public void call(OnAppUsingEvent event) {
                        refreshView();
                    }
                });
    }

    @Override
    public void attachView(WebShareContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void release() {
        super.release();
        // Removes the listener added in the constructor and drops the reference to it.
        this.suiteService.removeListener(this.suiteListener);
        this.suiteListener = null;
    }

    private void refreshView() {
        if (view != null) {
            // The app id is read from the service, not from the event, so a bus event only acts as
            // a trigger to re-check.
            if (suiteService.getAppId() == AppId.WEB_SHARE) {
                view.show();
                view.showWebUrl(suiteService.getShareWebUrl());
            } else {
                view.hide();
            }
        }
    }

}
