/*
 * Tests of the home screen's jobs, run on a tall 360dp by 1600dp screen configuration. The test
 * covers the dashboard totals, including the ones shown from stored data when no server answers,
 * switching tabs, the announcement popup and list, and the order of the start popups.
 * HomeTestSupport builds homes and finds dialogs. lastShown is given the count of dialogs seen so
 * far, so that only popups shown after that point are checked. submit posts a homework through
 * QuestionDataLoader and asserts that data, not a failure, came back.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.architect.ui.BannerDialog;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.android.tiku.architect.JobTestSupport.launchNext;
import static com.android.tiku.architect.JobTestSupport.settle;
import static com.android.tiku.architect.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's jobs: the dashboard, the tab bar, the announcements and the start popups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeJobsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void dashboardShowsTheExamsTotalsActivitiesLiveAndCoursesAndStoredTotalsWithoutServer() {
        // The four answers submitted next are what the dashboard turns into "4道" and, with two
        // right, "50%".
        JobTestSupport.signedInUser(41);
        // two of four answers of the exam's first subject right
        submit(1001, "[{\"question_id\":5001,\"topic_id\":50011,\"answer\":[\"C\"]},"
                + "{\"question_id\":5002,\"topic_id\":50021,\"answer\":[\"A\"]},"
                + "{\"question_id\":5004,\"topic_id\":50041,\"answer\":[\"B\"]},"
                + "{\"question_id\":5008,\"topic_id\":50081,\"answer\":[\"A\"]}]");

        List<String> shown = texts(HomeTestSupport.homeWithExam());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("50%", "4道", "1天",
                "打卡领资料", "一建经济：资金时间价值", "一建经济 VIP 全程班")));

        // This points requests at an address where no API server answers, so the second home can
        // only show stored totals and falls back to the no-live-lesson text.
        System.setProperty("tiku.api.base", "http://127.0.0.1:9");
        shown = texts(HomeTestSupport.home());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("50%", "4道", "暂无直播课程")));
    }

    @Test
    public void tabBarSwitchesHomeCoursesAndMine() {
        HomeActivityV3 home = HomeTestSupport.homeWithExam();
        ViewPager pager = (ViewPager) home.findViewById(R.id.home_view_pager);
        ViewGroup bar = (ViewGroup) home.findViewById(R.id.home_bottom_bar);
        // Tabs are visited starting from 2, so every click moves the pager away from its current
        // page.
        for (int tab : new int[]{2, 1, 0}) {
            bar.getChildAt(tab).performClick();
            settle();
            assertEquals(tab, pager.getCurrentItem());
            assertTrue(bar.getChildAt(tab).isSelected());
        }
    }

    @Test
    public void unreadAnnouncementShowsOnceAndTheListAndDetailMarkItRead() {
        JobTestSupport.signedInUser(42);
        HomeActivityV3 home = HomeTestSupport.homeWithExam();
        Dialog dialog = HomeTestSupport.lastShown(0, R.id.dialog_title);
        assertEquals("题库新增章节精讲卷", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The popup's button opens the announcement's detail, which marks it read.
        dialog.findViewById(R.id.dialog_btn).performClick();
        Activity detail = launchNext(home);
        assertTrue(detail instanceof AnnounceDetailActivity);
        assertTrue(texts(detail).contains("题库新增章节精讲卷"));

        // the list (Mine > 消息) holds both; the other one opens from it
        home.findViewById(R.id.rlyt_my_msg).performClick();
        Activity list = launchNext(home);
        ListView items = (ListView) list.findViewById(R.id.notification_list);
        // The list holds both announcements; position 1 opens the one the popup did not show.
        assertEquals(2, items.getCount());
        items.performItemClick(null, 1, 1);
        detail = launchNext(list);
        assertTrue(texts(detail).contains("2025年一级建造师考试报名时间公布"));

        // Only dialogs shown after this count are searched, so the check sees whether reopening
        // the home pops up an announcement again.
        int mark = ShadowDialog.getShownDialogs().size();
        HomeTestSupport.home();
        assertNull(HomeTestSupport.lastShown(mark, R.id.dialog_title));
    }

    @Test
    public void dailyBannerOnceADayRatingPopupAfterAStreakAndUpgradeOffer() throws Exception {
        HomeTestSupport.imagesLoad();
        HomeActivityV3 home = HomeTestSupport.homeWithExam();
        // the upgrade check offers the server's newer version
        android.app.AlertDialog upgrade = HomeTestSupport.lastShown(0, android.app.AlertDialog.class);
        // The upgrade dialog is found among every dialog shown since index 0; its title names the
        // server's newer version.
        assertEquals("发现新版本 1.1.0，点击更新", shadowOf(upgrade).getTitle().toString());
        assertTrue(EduPrefStore.getInstance().hasNewVersion(app));

        // the unread announcements come first, one per start; then the daily banner, once a day
        int mark = 0;
        // Each pass dismisses one announcement, records how many dialogs have been shown, reopens
        // the home and lets its pictures arrive; the loop ends when a start shows no new
        // announcement.
        for (Dialog announce; (announce = HomeTestSupport.lastShown(mark, R.id.dialog_title)) != null; ) {
            announce.findViewById(R.id.dialog_btn).performClick();
            mark = ShadowDialog.getShownDialogs().size();
            home = HomeTestSupport.home();
            HomeTestSupport.imagesArrive();
        }
        // The daily banner appears only after the announcements have run out.
        BannerDialog banner = HomeTestSupport.lastShown(mark, BannerDialog.class);
        assertNotNull(banner);
        HomeTestSupport.first(banner.getWindow().getDecorView(), ImageView.class).performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
        // After the banner has shown once, a new start the same day shows no banner after this
        // mark.
        mark = ShadowDialog.getShownDialogs().size();
        HomeTestSupport.home();
        HomeTestSupport.imagesArrive();
        assertNull(HomeTestSupport.lastShown(mark, BannerDialog.class));

        // the rating popup on the third day of opening the app in a row, and not again right after
        long now = System.currentTimeMillis();
        // 2 × 86,400,000 ms plus 60,000 ms puts the start of the streak 48 hours and one minute
        // back, and the last open one hour back, so this start counts as the third day in a row.
        EduPrefStore.getInstance().setContinuousBeginTime(app, now - 2 * 86_400_000L - 60_000L);
        EduPrefStore.getInstance().setLastOpenTime(app, now - 3_600_000L);
        home = HomeTestSupport.home();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // The feedback choice closes the popup and opens FeedBackActivity.
        popup.getContentView().findViewById(R.id.praise_tip_feedback).performClick();
        assertFalse(popup.isShowing());
        assertTrue(launchNext(home) instanceof FeedBackActivity);
        HomeTestSupport.home();
        // The same popup object being the latest one shows that reopening the home right away
        // created no new rating popup.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    private void submit(long boxId, String answers) {
        // A one-element array holds either the returned data or the DataFailType from the
        // callback.
        final Object[] answer = new Object[1];
        QuestionDataLoader.getInstance().submitHomework(app, new IEnvironment() {
            @Override
            public String getEnvironmentTag() {
                return "home-test";
            }
        }, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                answer[0] = data;
            }

            @Override
            public void onDataFail(DataFailType type) {
                answer[0] = type;
            }
        }, boxId, 0, 0, answers);
        // After settling, an empty holder or a failure type fails the test, with the value as the
        // message.
        settle();
        assertFalse(String.valueOf(answer[0]), answer[0] == null || answer[0] instanceof DataFailType);
    }
}
