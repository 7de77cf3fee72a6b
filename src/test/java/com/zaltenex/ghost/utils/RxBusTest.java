/*
 * Checks RxBus delivery. toObservable(type) receives posted events that are instances of the type,
 * subclasses included, but only from its subscription onward, and unsubscribe accepts repeated and
 * null subscriptions. A tagged post reaches only that tag's subscribers, while an untagged post
 * reaches every subscriber of the type, tagged or not.
 */
package com.zaltenex.ghost.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RxBusTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a new bus and no
     * subscribers carry over.
     */
    private final RxBus bus = new RxBus();

    @Test
    public void anEventReachesTheSubscribersOfItsTypeThenSubscribedOnly() {
        List<Object> numbers = new ArrayList<>();
        List<Object> texts = new ArrayList<>();
        // Number.class also matches Integer and Long, so both 1 and 2L land here.
        bus.toObservable(Number.class).subscribe(numbers::add);
        Subscription textSubscription = bus.toObservable(String.class).subscribe(texts::add);

        bus.post(1);
        bus.post("a");
        List<Object> late = new ArrayList<>();
        // Subscribed after 1 was posted, and 2L is a Long, not an Integer, so late stays empty:
        // the bus does not replay to late subscribers.
        bus.toObservable(Integer.class).subscribe(late::add);
        RxBus.unsubscribe(textSubscription);
        // Unsubscribing the same subscription twice and passing null must not throw.
        RxBus.unsubscribe(textSubscription);
        RxBus.unsubscribe(null);
        bus.post(2L);
        bus.post("b");

        assertEquals(Arrays.asList(1, 2L), numbers);
        assertEquals(Collections.singletonList("a"), texts);
        assertTrue(late.isEmpty());
    }

    @Test
    public void aTaggedEventReachesOnlyTheSubscribersOfThatTag() {
        List<Object> plain = new ArrayList<>();
        List<Object> tagA = new ArrayList<>();
        List<Object> tagB = new ArrayList<>();
        bus.toObservable(String.class).subscribe(plain::add);
        bus.toTaggedObservable(String.class, "a").subscribe(tagA::add);
        bus.toTaggedObservable(String.class, "b").subscribe(tagB::add);

        bus.post("to a", "a");
        bus.post("to all");

        assertEquals(Collections.singletonList("to all"), plain);
        assertEquals(Arrays.asList("to a", "to all"), tagA);
        // tagB gets only the untagged post, not the one tagged for a.
        assertEquals(Collections.singletonList("to all"), tagB);
    }
}
