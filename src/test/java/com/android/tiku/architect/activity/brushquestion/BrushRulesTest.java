/*
 * Covers the challenge's edge cases through the same screens as BrushJobsTest. The cases are
 * answering every question right, a wrong first answer, an unreachable server, the avatar screen's
 * checks on ChooseUserHeaderActivity started directly, and a visitor who is not signed in. Each
 * test uses its own user id.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.android.tiku.architect.activity.brushquestion.BrushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the brush challenge, its records and the avatar choice rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrushRulesTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /** Answering every question right ends the challenge: its report opens by itself, all done. */
    @Test
    public void allQuestionsRightOpenTheFinishedReport() {
        userWithAvatar(3401, "小周");
        Activity rank = rankList(homeWithExam());
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        Activity brush = JobTestSupport.launchNext(rank);
        // Six right answers answer every question here. The last one finishes the screen and opens
        // the report without a click, showing 6题 and the all-finished layout.
        for (int i = 0; i < 6; i++) {
            answer(brush, true);
        }
        assertTrue(brush.isFinishing());
        Activity report = JobTestSupport.launchNext(brush);
        assertEquals(View.VISIBLE, report.findViewById(R.id.brush_report_all_finish_layout).getVisibility());
        assertTrue(JobTestSupport.texts(report).contains("6题"));
    }

    /**
     * A wrong first answer records nothing: the report counts 0 and the record list has no
     * challenge to show.
     */
    @Test
    public void wrongFirstAnswerRecordsNoChallenge() {
        userWithAvatar(3402, "小吴");
        Activity rank = rankList(homeWithExam());
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        Activity brush = JobTestSupport.launchNext(rank);
        // A wrong first answer shows the error header. No success toast follows, so the report
        // counts 0题 and the record list shows 当前无挑战记录.
        answer(brush, false);
        assertEquals(View.VISIBLE, brush.findViewById(R.id.brush_question_error_header_layout).getVisibility());
        assertFalse("提交挑战记录成功".equals(ShadowToast.getTextOfLatestToast()));
        brush.findViewById(R.id.brush_show_report_enter_view).performClick();
        assertTrue(JobTestSupport.texts(JobTestSupport.launchNext(brush)).contains("0题"));

        rank.findViewById(R.id.brush_rank_own_layout).performClick();
        Activity records = JobTestSupport.launchNext(rank);
        assertTrue(JobTestSupport.texts(records).contains("当前无挑战记录"));
    }

    /** Without the server the rank list shows its empty notice and a challenge has no questions. */
    @Test
    public void withoutTheServerNothingIsRankedOrAsked() {
        userWithAvatar(3403, "小郑");
        Activity home = homeWithExam();
        // Setting tiku.api.base to port 1 on localhost makes later requests fail to connect. It is
        // set after homeWithExam, so the exam and subject choice still complete.
        System.setProperty("tiku.api.base", "http://127.0.0.1:1");
        Activity rank = rankList(home);
        assertTrue(JobTestSupport.texts(rank).contains("还没有人上榜，快来挑战吧"));
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        Activity brush = JobTestSupport.launchNext(rank);
        // The challenge screen shows 当前科目下没有找到题目 when it gets no questions.
        assertTrue(JobTestSupport.texts(brush).contains("当前科目下没有找到题目"));
    }

    /**
     * The nickname must be given and at most 8 Chinese characters or 16 characters; an avatar
     * must be chosen; the sign-in service must know the session, else nothing is saved.
     */
    @Test
    public void nicknameAvatarAndSessionAreChecked() {
        // The later assertions expect the sign-in service to reject this user's session on save.
        User user = JobTestSupport.signedInUser(3404);
        Activity choose = JobTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(),
                ChooseUserHeaderActivity.class));
        EditText nick = (EditText) choose.findViewById(R.id.choose_header_set_nick_edit);
        View save = choose.findViewById(R.id.btn_title_right);
        // Save checks run in order: an empty nickname first, then its length, then the avatar.
        save.performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());
        // Nine Chinese characters go over the limit of eight.
        nick.setText("一二三四五六七八九");
        save.performClick();
        assertEquals("昵称不能超过8个汉字或16个字符", ShadowToast.getTextOfLatestToast());
        nick.setText("小冯");
        save.performClick();
        assertEquals("请选择一个用户头像", ShadowToast.getTextOfLatestToast());

        RecyclerView avatars = (RecyclerView) choose.findViewById(R.id.choose_header_list_recycle_view);
        // With the avatar at position 7 chosen, every local check passes and the save reaches the
        // service. Once the service rejects the session, the screen stays open, Face stays null
        // and the stored Passport is unchanged.
        avatars.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.item_header_image).performClick();
        save.performClick();
        JobTestSupport.settle();
        assertFalse(choose.isFinishing());
        assertNull(UserHelper.getUser(choose).Face);
        assertEquals(user.Passport, UserHelper.getUser(choose).Passport);
    }

    /** Without a sign-in the rank list opens, and choosing an avatar leads to the login. */
    @Test
    public void withoutSignInTheAvatarChoiceLeadsToLogin() {
        // Nobody is signed in, yet the rank list opens with 今日未挑战 on the own line.
        Activity rank = rankList(homeWithExam());
        List<String> texts = JobTestSupport.texts(rank);
        assertTrue(texts.toString(), texts.contains("今日未挑战"));
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        JobTestSupport.settle();
        // Without a user, entering shows the avatar popup, as it does for a user without an
        // avatar.
        popupView(rank, R.id.choose_header_view).performClick();
        Activity choose = JobTestSupport.launchNext(rank);
        RecyclerView avatars = (RecyclerView) choose.findViewById(R.id.choose_header_list_recycle_view);
        avatars.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_header_image).performClick();
        ((EditText) choose.findViewById(R.id.choose_header_set_nick_edit)).setText("小陈");
        choose.findViewById(R.id.btn_title_right).performClick();
        // Saving without a sign-in starts LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(choose).getNextStartedActivity().getComponent().getClassName());
    }
}
