package com.zaltenex.ghost.utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Process-wide event bus. A posted event reaches every subscriber of its type (or a supertype)
 * that is subscribed at that moment; nothing is replayed to later subscribers.
 *
 * Tags: post(event) reaches plain and tagged subscribers alike; post(event, tag) reaches only the
 * subscribers made with toTaggedObservable(type, tag) for an equal tag.
 */
public class RxBus {

    private static volatile RxBus defaultInstance;

    private final Subject<Envelope, Envelope> bus =
            new SerializedSubject<>(PublishSubject.<Envelope>create());

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public static RxBus getInstance() {
        return getDefault();
    }

    public void post(Object event) {
        if (event != null) {
            bus.onNext(new Envelope(event, null));
        }
    }

    public void post(Object event, Object tag) {
        if (event != null) {
            bus.onNext(new Envelope(event, tag));
        }
    }

    /**
     * Untagged events of the given type.
     */
    public <T> Observable<T> toObservable(final Class<T> eventType) {
        return bus.filter(new Func1<Envelope, Boolean>() {
            @Override
            public Boolean call(Envelope envelope) {
                return envelope.tag == null && eventType.isInstance(envelope.event);
            }
        }).map(new Func1<Envelope, T>() {
            @Override
            public T call(Envelope envelope) {
                return eventType.cast(envelope.event);
            }
        });
    }

    /**
     * Untagged events of the given type plus those posted with this tag.
     */
    public <T> Observable<T> toTaggedObservable(final Class<T> eventType, final Object tag) {
        return bus.filter(new Func1<Envelope, Boolean>() {
            @Override
            public Boolean call(Envelope envelope) {
                boolean tagMatches = envelope.tag == null || envelope.tag.equals(tag);
                return tagMatches && eventType.isInstance(envelope.event);
            }
        }).map(new Func1<Envelope, T>() {
            @Override
            public T call(Envelope envelope) {
                return eventType.cast(envelope.event);
            }
        });
    }

    /**
     * Null-safe; does nothing for a subscription that has already ended.
     */
    public static void unsubscribe(Subscription subscription) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private static class Envelope {
        final Object event;
        final Object tag;

        Envelope(Object event, Object tag) {
            this.event = event;
            this.tag = tag;
        }
    }
}
