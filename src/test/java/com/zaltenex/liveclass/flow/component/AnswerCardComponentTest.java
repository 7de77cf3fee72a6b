/*
 * Checks that an answer-card component drops its open question and the committed answer when the
 * class state turns to After. A second service, logged in under another uid, sends the question.
 * Every object posted to the default bus is recorded, so the test can require exactly one create
 * event and one close event. Events arrive through the main looper, so each step idles it before
 * asserting.
 */
package com.zaltenex.liveclass.flow.component;

import android.os.Looper;

import com.zaltenex.edusdk.GrowthService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCloseEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCreateEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;
import com.zaltenex.liveclass.model.ClassState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardComponentTest {

    private final GrowthService growth = new GrowthService();
    private final GrowthService teacher = new GrowthService();
    private final AnswerCardComponent component = new AnswerCardComponent();
    private final List<Object> events = new ArrayList<>();
    /**
     * The subscription is made when the test object is built, before any step runs, so nothing
     * posted during the test is missed.
     */
    private final Subscription subscription = RxBus.getDefault().toObservable(Object.class).subscribe(events::add);

    @After
    public void tearDown() {
        subscription.unsubscribe();
        // Unsubscribing first keeps events posted while the component and services shut down out
        // of the list.
        component.destroy();
        growth.logout();
        teacher.logout();
    }

    @Test
    public void theOpenQuestionClosesHereWhenTheClassEnds() {
        // The getter gives the component only the growth service; any other type gets null.
        component.attach(type -> type == ServiceType.Growth ? growth : null);
        growth.login(9100, 8, 4004, "小明");
        teacher.login(9100, 8, 10000, "主讲老师");
        teacher.sendQuestion(4, 60);
        idle();
        // The component must take on the id carried by the single create event.
        assertEquals(only(OnQuestionCreateEvent.class).getQuestionId(), component.getQuestionId());
        component.commitAnswer("A");

        // The class ends: the question closes here (id 0) and the answer goes.
        RxBus.getDefault().post(new OnClassStateChangedEvent(ClassState.After));
        idle();
        assertEquals(0, only(OnQuestionCloseEvent.class).getQuestionId());
        assertEquals(0, component.getQuestionId());
        assertTrue(component.getAnswer().isEmpty());
    }

    /**
     * Fails unless exactly one recorded event has the given type, and returns that event. The
     * failure message is the type's simple name; with two close events, for example, count is 2
     * and the test fails.
     */
    private <T> T only(Class<T> type) {
        T found = null;
        int count = 0;
        for (Object event : events) {
            if (type.isInstance(event)) {
                found = type.cast(event);
                count++;
            }
        }
        assertEquals(type.getSimpleName(), 1, count);
        return found;
    }

    private static void idle() {
        // Runs the main looper's queued work so posted events reach their subscribers before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
