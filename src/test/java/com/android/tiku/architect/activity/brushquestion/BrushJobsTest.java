/*
 * Walks the brush-question challenge through the app's own screens. The path goes from the home
 * tile to the rank list, into a challenge answered through BrushTestSupport, then to its report,
 * the exercise record and its analysis, the paged challenge record list, the share menu, and the
 * avatar and nickname choice. Each test signs in its own user id, so rank entries and records of
 * different tests stay apart. The tall 1600dp screen leaves room for list rows to be laid out, and
 * getChildAt and findViewById read those rows.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.common.ui.question.ImageTextView;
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

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.android.tiku.architect.activity.brushquestion.BrushTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The brush-question challenge as a user reaches it from the home's tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BrushJobsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The day's rank list with the user's own line; a challenge of two right answers and a wrong
     * one, whose solution shows the question's stem once; its report; the rank list then ranks
     * the user first with two.
     */
    @Test
    public void challengeFromTheRankListIsReportedAndRanked() {
        // User 3301 already has an avatar, so entering the challenge starts the question screen
        // directly. The last test shows the other case.
        userWithAvatar(3301, "小张");
        Activity rank = rankList(homeWithExam());
        List<String> texts = JobTestSupport.texts(rank);
        assertTrue(texts.toString(), texts.contains("日榜 · 每天0点更新"));
        // 今日未挑战 sits on the user's own line because no challenge has been done today.
        assertTrue(texts.contains("小张") && texts.contains("今日未挑战"));
        // The empty-list notice shows and no 历史 text appears, since nobody has a record yet.
        assertTrue(texts.contains("还没有人上榜，快来挑战吧") && !texts.contains("历史"));

        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        Activity brush = JobTestSupport.launchNext(rank);
        // Two right answers build the streak shown as 已连续答对2题. The wrong third answer ends the
        // challenge and submits it, which the success toast confirms.
        answer(brush, true);
        answer(brush, true);
        assertTrue(JobTestSupport.texts(brush).contains("已连续答对2题"));
        answer(brush, false);
        assertEquals("提交挑战记录成功", ShadowToast.getTextOfLatestToast());
        // The stem is read from the first ImageTextView in the question panel, trimmed, and then
        // counted among all the screen's texts.
        String stem = find(brush.findViewById(R.id.brush_question_panel), ImageTextView.class).get(0).getText().toString().trim();
        assertEquals("the stem once, with the solution shown", 1, Collections.frequency(JobTestSupport.texts(brush), stem));

        brush.findViewById(R.id.brush_show_report_enter_view).performClick();
        Activity report = JobTestSupport.launchNext(brush);
        // Opening the report leaves the challenge screen finishing.
        assertTrue(brush.isFinishing());
        texts = JobTestSupport.texts(report);
        assertTrue(texts.toString(), texts.contains("本次挑战答对") && texts.contains("2题"));

        // The texts are read again from the same rank activity, so it must show the new ranking
        // when it is returned to.
        report.findViewById(R.id.brush_report_show_rank_view).performClick();
        JobTestSupport.settle();
        texts = JobTestSupport.texts(rank);
        assertTrue(texts.toString(), texts.contains("第1名") && texts.contains("1天"));
        ListView list = (ListView) rank.findViewById(R.id.brush_rank_listview);
        assertEquals(3, list.getAdapter().getCount());
        // The last 小张 comes after 第1名, which places the user's name in the list body below the own
        // line.
        assertTrue(texts.toString(), texts.lastIndexOf("小张") > texts.indexOf("第1名"));
    }

    /**
     * After a wrong answer the report's link leads to the exercise record, which holds the
     * challenge; it shows the challenge's questions with the answers given and their solutions.
     */
    @Test
    public void reportLinkShowsTheChallengesAnswersAndSolutions() {
        userWithAvatar(3304, "小陈");
        Activity rank = rankList(homeWithExam());
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        Activity brush = JobTestSupport.launchNext(rank);
        answer(brush, true);
        // One right answer then a wrong one gives a challenge of two answered questions, shown
        // later as 已答 2/2.
        answer(brush, false);
        brush.findViewById(R.id.brush_show_report_enter_view).performClick();
        Activity report = JobTestSupport.launchNext(brush);

        report.findViewById(R.id.show_brush_record_analysis_view).performClick();
        Activity records = JobTestSupport.launchNext(report);
        List<String> texts = JobTestSupport.texts(records);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("刷题挑战 · 建设工程经济", "已答 2/2", "查看解析")));
        ((ListView) records.findViewById(R.id.screen_list)).performItemClick(null, 0, 0);
        // Item 0 is the challenge just done, and its analysis opens on question 1 of 2.
        Activity analysis = JobTestSupport.launchNext(records);
        assertEquals("1/2", ((TextView) analysis.findViewById(R.id.exercise_progress_view)).getText().toString());
        // The second question shows the given answer after 我的答案 as a letter A to E, and the submit
        // view is GONE. The (?s) flag lets .* cross line breaks in the joined text.
        analysis.findViewById(R.id.exercise_next_view).performClick();
        texts = JobTestSupport.texts(analysis);
        assertTrue(texts.toString(), texts.contains("刷题挑战") && texts.toString().matches("(?s).*我的答案：[A-E].*"));
        assertEquals(View.GONE, analysis.findViewById(R.id.exercise_submit_view).getVisibility());
    }

    /** Sixteen past challenges: the record list shows fifteen, and the next page on scrolling. */
    @Test
    public void recordListPagesThroughPastChallenges() {
        userWithAvatar(3302, "小李");
        // Sixteen counts, one more than the first page of fifteen records.
        pastChallenges(1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 4, 1, 2, 3, 1);
        Activity rank = rankList(homeWithExam());
        rank.findViewById(R.id.brush_rank_own_layout).performClick();
        Activity records = JobTestSupport.launchNext(rank);
        List<String> texts = JobTestSupport.texts(records);
        assertTrue(texts.toString(), texts.contains("1天") && texts.contains("4道"));
        ListView list = (ListView) records.findViewById(R.id.brush_record_listview);
        // The adapter holds fifteen records plus two further rows.
        assertEquals(15 + 2, list.getAdapter().getCount());

        // The fling scrolls to the list's end, which loads the next page. After settle the
        // sixteenth record is added, and 没有更多记录 is toasted because nothing follows.
        list.fling(4000);
        JobTestSupport.settle();
        assertEquals(16 + 2, list.getAdapter().getCount());
        assertEquals("没有更多记录", ShadowToast.getTextOfLatestToast());
    }

    /** The result goes to WeChat (the stand-in has no WeChat app) or to the system share. */
    @Test
    public void resultIsSharedThroughWeChatOrTheSystemShare() {
        userWithAvatar(3303, "小王");
        // One past challenge with three right answers gives the user a result to share.
        pastChallenges(3);
        Activity rank = rankList(homeWithExam());

        // The share title opens a popup holding the grid menu, and popupView finds the grid only
        // while that popup is attached.
        rank.findViewById(R.id.body_share_title_view).performClick();
        GridView menu = (GridView) popupView(rank, R.id.grid_view);
        // Item 0 carries the id share_wechat. Without a WeChat app in the test environment, the
        // app toasts 请先安装微信 and the popup is closed, hence the null check.
        menu.performItemClick(menu.getChildAt(0), 0, R.id.share_wechat);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(popupView(rank, R.id.grid_view));

        rank.findViewById(R.id.body_share_title_view).performClick();
        menu = (GridView) popupView(rank, R.id.grid_view);
        // Item 2, share_more, starts a chooser that wraps an ACTION_SEND intent.
        menu.performItemClick(menu.getChildAt(2), 2, R.id.share_more);
        Intent chooser = shadowOf(rank).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The EXTRA_STREAM uri's path must name an image file that is not empty.
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(image.length() > 0);
    }

    /**
     * A user without an avatar is asked for one before the challenge; the chosen avatar and
     * nickname are saved with the sign-in service and shown by the rank list and the mine tab.
     */
    @Test
    public void chosenAvatarAndNicknameShowInRankListAndMineTab() {
        // This registered user has no avatar. Entering the challenge starts nothing, which the
        // next assertion checks, and offers the avatar choice in a popup instead.
        registeredUser("13900001111");
        Activity home = homeWithExam();
        Activity rank = rankList(home);
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        JobTestSupport.settle();
        // peekNextStartedActivity leaves the queue of started activities unchanged, unlike
        // getNextStartedActivity.
        assertNull(shadowOf(rank).peekNextStartedActivity());
        popupView(rank, R.id.choose_header_view).performClick();
        Activity choose = JobTestSupport.launchNext(rank);

        RecyclerView avatars = (RecyclerView) choose.findViewById(R.id.choose_header_list_recycle_view);
        // Twelve avatars are offered. The one at position 2 is picked, and the asserted Face then
        // ends in 03.png.
        assertEquals(12, avatars.getAdapter().getItemCount());
        avatars.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_header_image).performClick();
        ((EditText) choose.findViewById(R.id.choose_header_set_nick_edit)).setText("小赵");
        // Saving sends the avatar and nickname to the sign-in service. After settle the choose
        // screen is finishing and the stored user carries the new Face.
        choose.findViewById(R.id.btn_title_right).performClick();
        JobTestSupport.settle();
        assertTrue(choose.isFinishing());
        User user = UserHelper.getUser(RuntimeEnvironment.getApplication());
        assertEquals("http://uagent.company.example/static/face/03.png", user.Face);

        // Both the still-open rank list and the home show the new nickname.
        assertTrue(JobTestSupport.texts(rank).contains("小赵"));
        assertTrue(JobTestSupport.texts(home).contains("小赵"));
        // Now that an avatar is set, entering starts BrushQuestionActivity directly.
        rank.findViewById(R.id.brush_rank_enter_layout).performClick();
        assertEquals(BrushQuestionActivity.class.getName(),
                shadowOf(rank).getNextStartedActivity().getComponent().getClassName());
    }
}
