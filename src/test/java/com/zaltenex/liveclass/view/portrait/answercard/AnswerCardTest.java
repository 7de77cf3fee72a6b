/*
 * Runs the portrait answer flow. A teacher client sends a four-option question, and the question
 * popup shows options A to D with submit disabled. The student picks C, and the popup gives way to
 * a waiting note. Publishing "2" then shows the answer popup, with the right answer B and the
 * student's C, alongside a publish popup with the result line. The text helper reads a TextView by
 * id.
 */
package com.zaltenex.liveclass.view.portrait.answercard;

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

import static com.zaltenex.liveclass.LiveClassRule.find;
import static com.zaltenex.liveclass.LiveClassRule.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnswerCardTest {

    @Rule
    public LiveClassRule live = new LiveClassRule();

    @Test
    public void theTeachersQuestionIsAnsweredAndTheRightAnswerAndThePublishedResultShow() {
        TikuLiveActivity activity = live.start(ScreenOrientation.Portrait);
        GrowthService teacher = new GrowthService();
        teacher.login(live.room, 8, 10000, "主讲老师");
        live.closeLater(teacher::logout);
        // With four options, D is shown and E is hidden in the popup below.
        teacher.sendQuestion(4, 60);
        idle();
        QuestionPopup question = find(activity.getWindow().getDecorView(), QuestionPopup.class);
        assertTrue(question.isShowing());
        assertEquals("选择题", text(activity, R.id.lc_dlg_saq_msg));
        assertTrue(activity.findViewById(R.id.lc_dialog_saq_d).isShown());
        assertFalse(activity.findViewById(R.id.lc_dialog_saq_e).isShown());
        // Submit stays disabled until an option is picked; the click on C enables it.
        assertFalse(activity.findViewById(R.id.lc_dialog_saq_submit).isEnabled());

        activity.findViewById(R.id.lc_dialog_saq_c).performClick();
        activity.findViewById(R.id.lc_dialog_saq_submit).performClick();
        assertFalse(question.isShowing());
        // The same main and minor ids hold the waiting note now and the answer popup's text after
        // publishing, so the later checks read new text from them.
        assertEquals("你的答案：C", text(activity, R.id.lc_popup_answer_main));
        assertEquals("请等待老师公布正确答案", text(activity, R.id.lc_popup_answer_minor));

        // The teacher publishes the right answer.
        teacher.publishAnswer("2");
        idle();
        // Publishing brings up two popups at once: the answer popup and the publish popup.
        assertTrue(find(activity.getWindow().getDecorView(), AnswerPopup.class).isShowing());
        assertEquals("正确答案：B", text(activity, R.id.lc_popup_answer_main));
        assertEquals("你的答案：C", text(activity, R.id.lc_popup_answer_minor));
        assertTrue(find(activity.getWindow().getDecorView(), PublishPopup.class).isShowing());
        assertEquals("B：C", text(activity, R.id.lc_popup_publish));
    }

    private static String text(TikuLiveActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
