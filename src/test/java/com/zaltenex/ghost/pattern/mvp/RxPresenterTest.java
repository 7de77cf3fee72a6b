/*
 * Checks RxPresenter teardown. Its destroySignal ends subscriptions built with takeUntil and fires
 * once, however many teardown calls follow. A subscription made after teardown ends at once.
 * Follower counts signals from its constructor onward and records the values it receives from a
 * PublishSubject.
 */
package com.zaltenex.ghost.pattern.mvp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;
import rx.subjects.PublishSubject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RxPresenterTest {

    /** A presenter that follows a source until it is torn down, as the live presenters do. */
    private static class Follower extends RxPresenter {
        final List<Object> seen = new ArrayList<>();
        int signals;

        Follower() {
            // Subscribing in the constructor makes signals count every emission over the
            // presenter's life, so a second emission from a repeated teardown would show as 2.
            destroySignal().subscribe(o -> signals++);
        }

        Subscription follow(PublishSubject<Integer> source) {
            return source.takeUntil(destroySignal()).subscribe(seen::add);
        }
    }

    @Test
    public void eachTeardownEndsTheSubscriptionsAndSignalsOnce() {
        // The same scenario runs three times, with destroy, onDestroy and release each as the
        // first teardown; each is followed by destroy, to check that a repeat does not signal
        // again.
        for (int teardown = 0; teardown < 3; teardown++) {
            PublishSubject<Integer> source = PublishSubject.create();
            Follower presenter = new Follower();
            Subscription subscription = presenter.follow(source);
            source.onNext(1);

            if (teardown == 0) {
                presenter.destroy();
            } else if (teardown == 1) {
                presenter.onDestroy();
            } else {
                presenter.release();
            }
            presenter.destroy();
            source.onNext(2);

            // 1 was pushed before teardown and 2 after it, so only 1 may be seen.
            assertEquals(Arrays.<Object>asList(1), presenter.seen);
            assertTrue(subscription.isUnsubscribed());
            assertEquals(1, presenter.signals);
        }
    }

    @Test
    public void aSubscriptionMadeAfterTeardownEndsAtOnce() {
        PublishSubject<Integer> source = PublishSubject.create();
        Follower presenter = new Follower();
        // A takeUntil on a signal that has already fired ends at once only if destroySignal
        // replays its emission to late subscribers, which this test requires.
        presenter.release();

        Subscription subscription = presenter.follow(source);
        source.onNext(1);

        assertTrue(presenter.seen.isEmpty());
        assertTrue(subscription.isUnsubscribed());
    }
}
