package com.zaltenex.liveclass.flow.component;

import android.os.Looper;

import com.zaltenex.edusdk.GrowthService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.answercard.OnAnswerPublishEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCloseEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnQuestionCreateEvent;
import com.zaltenex.liveclass.flow.message.answercard.OnRightAnswerEvent;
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
    private final AnswerCardComponent component = new AnswerCardComponent();
    private final List<Object> events = new ArrayList<>();
    private final Subscription subscription = RxBus.getDefault().toObservable(Object.class).subscribe(events::add);

    @After
    public void tearDown() {
        subscription.unsubscribe();
        component.destroy();
        growth.logout();
    }

    @Test
    public void growthCallbacksBecomeAnswerCardEvents() {
        component.attach(type -> type == ServiceType.Growth ? growth : null);
        growth.login(9100, 8, 4004, "小明");
        idle();
        OnQuestionCreateEvent created = only(OnQuestionCreateEvent.class);
        assertEquals(created.getQuestionId(), component.getQuestionId());
        assertEquals(created.getQuestionType(), component.getQuestionType());

        component.commitAnswer("A");
        idle();
        OnRightAnswerEvent right = only(OnRightAnswerEvent.class);
        OnAnswerPublishEvent published = only(OnAnswerPublishEvent.class);
        assertEquals(right.getAnswer(), component.getRightAnswer());
        assertEquals("A", component.getAnswer());
        assertEquals("A", published.getMyAnswer());
        assertEquals(right.getAnswer(), published.getRightAnswer());

        // The class ends: the question closes here (id 0) and the answers go.
        RxBus.getDefault().post(new OnClassStateChangedEvent(ClassState.After));
        idle();
        assertEquals(0, only(OnQuestionCloseEvent.class).getQuestionId());
        assertEquals(0, component.getQuestionId());
        assertTrue(component.getAnswer().isEmpty() && component.getRightAnswer().isEmpty());
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }
}
