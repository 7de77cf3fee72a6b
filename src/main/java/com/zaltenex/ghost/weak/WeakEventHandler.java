package com.zaltenex.ghost.weak;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread Handler that holds its target weakly, so queued messages do not keep the target
 * alive. A message is handed to the target only while the target is still reachable; after
 * release()/clear() or once the target is collected, messages are dropped.
 *
 * Subclasses override one of handleEvent, onMessage or handle (each forwards to the next).
 */
public class WeakEventHandler<T> extends Handler {

    private WeakReference<T> targetRef;

    public WeakEventHandler() {
        super(Looper.getMainLooper());
    }

    public WeakEventHandler<T> bind(T target) {
        targetRef = new WeakReference<>(target);
        return this;
    }

    public WeakEventHandler<T> attach(T target) {
        return bind(target);
    }

    public T getTarget() {
        WeakReference<T> ref = targetRef;
        return ref == null ? null : ref.get();
    }

    public T getOwner() {
        return getTarget();
    }

    /**
     * Drops every queued message and forgets the target.
     */
    public void release() {
        removeCallbacksAndMessages(null);
        targetRef = null;
    }

    public void clear() {
        release();
    }

    @Override
    public void handleMessage(Message msg) {
        T target = getTarget();
        if (target != null) {
            handleEvent(target, msg.what);
        }
    }

    public void handleEvent(T target, int what) {
        onMessage(target, what);
    }

    public void onMessage(T target, int what) {
        handle(target, what);
    }

    public void handle(T target, int what) {
    }
}
