package com.zaltenex.ghost.pattern.mvp;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Base presenter whose RxJava subscriptions end at teardown: subscribe with
 * takeUntil(destroySignal()) and the subscription ends when the
 * presenter is torn down.
 *
 * Teardown: destroy() runs onDestroy() and release() (so a subclass that cleans up in any one of
 * the three is covered when its owner calls destroy()). Each of the three fires the signal; it
 * fires once, and a subscription made after it has fired ends at once.
 */
public class RxPresenter {

    private final PublishSubject<Object> destroySubject = PublishSubject.create();

    private boolean destroyed = false;

    public void destroy() {
        onDestroy();
        release();
        fireDestroy();
    }

    public void onDestroy() {
        fireDestroy();
    }

    public void release() {
        fireDestroy();
    }

    protected Observable<Object> destroySignal() {
        return destroySubject.asObservable();
    }

    private void fireDestroy() {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }
        destroySubject.onNext(this);
        destroySubject.onCompleted();
    }
}
