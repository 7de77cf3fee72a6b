package com.zaltenex.liveclass.view.landscape.exercise;

import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClassRule;
import com.zaltenex.liveclass.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.zaltenex.liveclass.LiveClassRule.idle;
import static com.zaltenex.liveclass.LiveClassRule.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theOpenQuestionIsAnsweredOnTheCardAndTheRightAnswerAndThePublishedResultShow() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        assertTrue(activity.findViewById(R.id.channel_answer_card).isShown());
        assertTrue(activity.findViewById(R.id.answer_button_d).isShown());
        assertFalse(activity.findViewById(R.id.answer_button_e).isShown());

        activity.findViewById(R.id.answer_button_b).performClick();
        activity.findViewById(R.id.answer_submit_button).performClick();
        assertEquals("您的答案：B，请等待老师公布正确答案", text(activity, R.id.answer_my_answer));

        // The classroom answers with the right answer, then publishes.
        idle();
        assertFalse(activity.findViewById(R.id.channel_answer_card).isShown());
        assertTrue(activity.findViewById(R.id.content_text).isShown());
        assertEquals("正确答案：B\n您的答案：B", text(activity, R.id.content_text));
        pass(Duration.ofSeconds(6));
        assertTrue(activity.findViewById(R.id.content_text).isShown());
        assertEquals("学生答案广播", text(activity, R.id.title_text));
        assertEquals("小明：B", text(activity, R.id.content_text));
    }

    private static String text(TikuLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
