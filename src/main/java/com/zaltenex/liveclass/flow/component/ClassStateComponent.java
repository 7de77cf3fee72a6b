/*
 * Base for components that react to the class state. onInit subscribes to OnClassStateChangedEvent
 * on the main thread until destroy, stores the new state and calls the subclass's
 * onClassStateChanged. A subclass that overrides onInit must call super.onInit, or the state stays
 * Before.
 */
package com.zaltenex.liveclass.flow.component;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;
import com.zaltenex.liveclass.model.ClassState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class ClassStateComponent extends BaseComponent {

    /**
     * Before until the first event arrives.
     */
    private ClassState classState = ClassState.Before;

    @Override
    protected void onInit() {
        RxBus.getDefault().toObservable(OnClassStateChangedEvent.class)
                .takeUntil(getDestroyObservable())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleClassStateChanged((OnClassStateChangedEvent)o);
                    }
                    public void handleClassStateChanged(OnClassStateChangedEvent event) {
                        classState = event.getClassState();
                        // The state is stored before the callback, so getClassState inside it
                        // already returns the new value.
                        onClassStateChanged(classState);
                    }
                });
    }

    @Override
    protected void onRelease() {

    }

    protected final ClassState getClassState() {
        return classState;
    }

    // -----------------------------------------------------------------------
    protected abstract void onClassStateChanged(ClassState classState);
}
