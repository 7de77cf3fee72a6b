/*
 * Drives the mine tab of HomeActivityV3, built through HomeTestSupport, and checks what it shows
 * and which activity each entry starts. assertOpens clicks an entry, reads the next started intent
 * from Robolectric's shadow and compares its component class, then launches it to see that it is
 * not destroyed at once. The first test walks three states in order: no user, user 43 signed in,
 * and then current box 1002. A new home is built after each change so the screen reflects it. The
 * second test follows the papers entry into the screen it starts.
 */
package com.android.tiku.architect.frg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.AnnounceActivity;
import com.android.tiku.architect.activity.CollectionActivity;
import com.android.tiku.architect.activity.CourseManagerActivity;
import com.android.tiku.architect.activity.ExerciseRecordActivity;
import com.android.tiku.architect.activity.FeedBackActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.HomeTestSupport;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.activity.MyWrongQuestionActivity;
import com.android.tiku.architect.activity.QRScanActivity;
import com.android.tiku.architect.activity.SettingActivity;
import com.android.tiku.architect.activity.UserExamListActivity;
import com.android.tiku.architect.activity.brushquestion.ChooseUserHeaderActivity;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.android.tiku.architect.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The mine tab of the home: who is signed in, and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * The application context, used to write the current box into EduPrefStore.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void mineTabShowsTheUserStateAndItsEntriesOpenTheirScreens() {
        // Built before any sign-in, so the header shows the login prompt.
        HomeActivityV3 home = HomeTestSupport.homeWithExam(true);
        assertTrue(texts(home).contains("点击登录"));
        // Without a user the avatar starts nothing, so the queue of started activities is empty;
        // only the login row opens a screen.
        home.findViewById(R.id.civ_avatar).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertOpens(home, R.id.rlyt_click_to_login, LoginActivity.class);

        JobTestSupport.signedInUser(43);
        // Rebuilt after the sign-in, because the earlier home was made for no user.
        home = HomeTestSupport.home();
        List<String> shown = texts(home);
        assertTrue(shown.toString(), shown.contains("138000043") && shown.contains("据说每天坚持打卡做题的人都有惊喜哦~"));
        assertOpens(home, R.id.civ_avatar, ChooseUserHeaderActivity.class);
        assertOpens(home, R.id.rlyt_my_user_info, ChooseUserHeaderActivity.class);
        // The orders entry passes the page address in the url extra, and it carries user 43's
        // passport token so the page opens for that user.
        Intent orders = assertOpens(home, R.id.rlyt_my_orders, PayWebActivity.class);
        assertEquals("https://mapp.example/qbox/android/order/index?zaltenex_token=passport-43",
                orders.getStringExtra("url"));
        assertOpens(home, R.id.rlyt_my_switch, CourseManagerActivity.class);
        assertOpens(home, R.id.rlyt_my_feedback, FeedBackActivity.class);
        assertOpens(home, R.id.rlyt_my_msg, AnnounceActivity.class);
        assertOpens(home, R.id.rlyt_my_setting, SettingActivity.class);
        assertOpens(home, R.id.tv_problem, MyWrongQuestionActivity.class);
        assertOpens(home, R.id.tv_favorite, CollectionActivity.class);
        assertOpens(home, R.id.tv_record, ExerciseRecordActivity.class);
        assertOpens(home, R.id.tv_scan, QRScanActivity.class);
        assertOpens(home, R.id.tv_papers, UserExamListActivity.class);

        // the paid subject, not activated: the header offers the activation
        EduPrefStore.getInstance().setCurrentBoxId(app, "1002");
        // Rebuilt again so the header reads the new current box 1002.
        home = HomeTestSupport.home();
        assertTrue(texts(home).contains("您还未激活此题库，点击激活~"));
        // In this state the same row that opened LoginActivity opens PayWebActivity.
        assertOpens(home, R.id.rlyt_click_to_login, PayWebActivity.class);
    }

    /** 试卷 lists the papers the signed-in user has, by subject. */
    @Test
    public void papersEntryListsTheUsersPapers() {
        JobTestSupport.signedInUser(46);
        HomeActivityV3 home = HomeTestSupport.homeWithExam(true);
        home.findViewById(R.id.tv_papers).performClick();
        // launchNext starts the activity the click queued, and its texts are read.
        List<String> shown = texts(JobTestSupport.launchNext(home));
        assertTrue(shown.toString(), shown.contains("2024年一级建造师《建设工程经济》真题")
                && shown.contains("2025年一级建造师《建设工程经济》模拟卷"));
    }

    /** Clicks the entry; the screen it starts is of the type and opens. */
    private static Intent assertOpens(HomeActivityV3 home, int entry, Class<? extends Activity> screen) {
        home.findViewById(entry).performClick();
        // If the click started nothing, next is null and the component check below throws a
        // NullPointerException.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = JobTestSupport.launch(next);
        // The message is the screen's simple name, so a failure says which screen closed at once.
        assertFalse(screen.getSimpleName(), opened.isDestroyed());
        return next;
    }
}
