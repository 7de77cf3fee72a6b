/*
 * Robolectric tests for HomeActivityV3 behaviour beyond layout: per-user read state of
 * announcements, the banner carousel shown for an exam without activities, the rating popup driven
 * by EduPrefStore timestamps, and the feedback form's checks. Each test reaches the home through
 * HomeTestSupport, which either walks the exam choice or drops the redirect to it. The ServerRule
 * supplies the server whose stored feedbacks the last test inspects. All tests run on a 360 by
 * 1600 dp screen configuration.
 */
package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.android.tiku.architect.JobTestSupport.launchNext;
import static com.android.tiku.architect.JobTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the home's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeRulesTest {

    /**
     * JUnit builds this rule for each test; its server field is read directly at the end of the
     * feedback test.
     */
    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * Context passed to EduPrefStore when the rating test writes its timestamps.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Read is kept per user: what one user reads on the home stays read for that user only. */
    @Test
    public void announcementReadOnTheHomeStaysReadForThatUser() {
        // Walks the exam choice first so an exam is stored and the later home() calls do not stop
        // at the exam choice.
        HomeTestSupport.homeWithExam();
        JobTestSupport.signedInUser(46);
        HomeTestSupport.home();
        // lastShown(0, ...) is the newest dialog of the whole test holding a title view; its
        // button is clicked to mark that announcement read.
        HomeTestSupport.lastShown(0, R.id.dialog_title).findViewById(R.id.dialog_btn).performClick();
        // Counts dialogs shown so far so the next lookup skips them and cannot return the dialog
        // just dismissed.
        int mark = ShadowDialog.getShownDialogs().size();
        HomeTestSupport.home();
        // Only dialogs shown by this second home are searched, and the title found must be the
        // expected one, not the one just read.
        TextView next = (TextView) HomeTestSupport.lastShown(mark, R.id.dialog_title).findViewById(R.id.dialog_title);
        assertEquals("2025年一级建造师考试报名时间公布", next.getText().toString());
    }

    /** An exam with no activities shows its banners in the carousel instead; a page opens its link. */
    @Test
    public void examWithoutActivitiesShowsItsBannerCarousel() {
        // Exam index 1 of the exam choice with its first subject only; per this test's rule it is
        // an exam without activities.
        HomeActivityV3 home = HomeTestSupport.homeWithExam(1, false);
        LoopViewPager carousel = (LoopViewPager) home.findViewById(R.id.lvp_advertise);
        assertEquals(View.GONE, home.findViewById(R.id.activity_recommend_view).getVisibility());
        assertEquals(View.VISIBLE, carousel.getVisibility());
        // getRealCount gives the banner count, while the loop below walks the pager's child views,
        // whose number can differ.
        assertEquals(2, carousel.getRealCount());
        List<String> links = new ArrayList<>();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            // Every child page is clicked, so the assert needs only one of them to have opened the
            // expected link.
            carousel.getChildAt(i).performClick();
            // A click that starts no screen yields null, which is still recorded so each child has
            // one entry.
            Intent opened = shadowOf(home).getNextStartedActivity();
            links.add(opened == null ? null : opened.getStringExtra("extra_url"));
        }
        // links.toString() is the failure message, listing every link gathered.
        assertTrue(links.toString(), links.contains("http://mobile.example/qbox/active/promotion?id=2"));
    }

    /** A gap of more than 25 hours restarts the streak (no popup); praising waits 5 days then. */
    @Test
    public void ratingPopupWaitsForAStreakAndPraiseOpensTheMarket() {
        long now = System.currentTimeMillis();
        // Streak began 3 days ago (3 × 86,400,000 ms) but the last open was 26 hours ago, more
        // than the 25-hour gap, so the streak restarts and no popup is expected.
        EduPrefStore.getInstance().setContinuousBeginTime(app, now - 3 * 86_400_000L);
        EduPrefStore.getInstance().setLastOpenTime(app, now - 26 * 3_600_000L);
        HomeTestSupport.home();
        // The application shadow sees popups from any activity; null means none was shown at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // Streak began 2 days and one minute ago with the last open an hour ago, an unbroken
        // streak just over two days, which the test expects to bring the popup.
        EduPrefStore.getInstance().setContinuousBeginTime(app, now - 2 * 86_400_000L - 60_000L);
        EduPrefStore.getInstance().setLastOpenTime(app, now - 3_600_000L);
        HomeActivityV3 home = HomeTestSupport.home();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.praise_tip_praise).performClick();
        // Choosing praise stores a period of 5 in EduPrefStore, the 5 days this test's rule waits
        // before asking again.
        assertEquals(5, EduPrefStore.getInstance().getPraisePeriod(app));
        // The market link is built from the app's own package name, so it follows the package the
        // test runs under.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Empty feedback is refused on the screen; an unreachable feedback server keeps the text. */
    @Test
    public void feedbackRefusesAnEmptyTextAndKeepsItWhenTheServerCannotBeReached() {
        HomeActivityV3 home = HomeTestSupport.home();
        // The feedback row opens the feedback screen; launchNext then starts the screen the click
        // asked for.
        home.findViewById(R.id.rlyt_my_feedback).performClick();
        Activity feedback = launchNext(home);
        // Sending with the content field untouched must be refused on the screen itself, before
        // any request.
        feedback.findViewById(R.id.btn_title_right).performClick();
        settle();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        // Points the tiku.api.base system property at port 9 on the loopback address, where the
        // send is expected to fail to connect.
        System.setProperty("tiku.api.base", "http://127.0.0.1:9");
        ((EditText) feedback.findViewById(R.id.ett_content)).setText("无法登录");
        feedback.findViewById(R.id.btn_title_right).performClick();
        settle();
        assertEquals("反馈失败，请重试", ShadowToast.getTextOfLatestToast());
        // The typed text must survive the failed send so the user can retry without typing it
        // again.
        assertEquals("无法登录", ((EditText) feedback.findViewById(R.id.ett_content)).getText().toString());
        // The rule's server holds no feedback, so neither send reached it.
        assertTrue(server.server.getStore().getFeedbacks().isEmpty());
    }
}
