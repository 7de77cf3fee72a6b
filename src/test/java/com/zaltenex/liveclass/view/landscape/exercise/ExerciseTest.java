/*
 * Drives a landscape class through a teacher's four-option question. The answer card appears with
 * options up to D. The local student picks B and submits, and a classmate commits C. After the
 * teacher publishes the answer, the card closes and a broadcast shows the right answer and then
 * each student's answer, changing every six seconds of simulated time. The helper logs peers into
 * the rule's room and queues their logout on the rule so they leave when the test ends.
 */
package com.zaltenex.liveclass.view.landscape.exercise;

import android.widget.TextView;

import com.android.tiku.common.activity.TikuLiveActivity;
import com.zaltenex.edusdk.GrowthService;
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
    public void theTeachersQuestionIsAnsweredOnTheCardAndThePublishedAnswersShow() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Landscape);
        assertFalse(activity.findViewById(R.id.channel_answer_card).isShown());
        GrowthService teacher = growth(10000, "主讲老师");
        GrowthService classmate = growth(3003, "小红");

        // The first argument matches the buttons shown: D is visible and E stays hidden, so the
        // card offers A to D.
        teacher.sendQuestion(4, 60);
        idle();
        assertTrue(activity.findViewById(R.id.channel_answer_card).isShown());
        assertTrue(activity.findViewById(R.id.answer_button_d).isShown());
        assertFalse(activity.findViewById(R.id.answer_button_e).isShown());
        activity.findViewById(R.id.answer_button_b).performClick();
        activity.findViewById(R.id.answer_submit_button).performClick();
        assertEquals("您的答案：B，请等待老师公布正确答案", text(activity, R.id.answer_my_answer));
        // The classmate commits "3", which the broadcast later shows as C, just as the published
        // "2" reads B, so answers travel as one-based option numbers.
        classmate.commitAnswer("3");

        // The right answer, then each student's answer in turn.
        teacher.publishAnswer("2");
        idle();
        assertFalse(activity.findViewById(R.id.channel_answer_card).isShown());
        assertEquals("正确答案：B\n您的答案：B", text(activity, R.id.content_text));
        // Each broadcast entry holds for the simulated time passed here; the local student's
        // answer comes first, then the classmate's.
        pass(Duration.ofSeconds(6));
        assertEquals("学生答案广播", text(activity, R.id.title_text));
        assertEquals("小明：B", text(activity, R.id.content_text));
        pass(Duration.ofSeconds(6));
        assertEquals("小红：C", text(activity, R.id.content_text));
    }

    /**
     * Logs a peer into the same room as the activity; its logout is queued on the rule so it runs
     * after the test.
     */
    private GrowthService growth(int uid, String name) {
        GrowthService growth = new GrowthService();
        growth.login(live.room, 8, uid, name);
        live.closeLater(growth::logout);
        return growth;
    }

    private static String text(TikuLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
