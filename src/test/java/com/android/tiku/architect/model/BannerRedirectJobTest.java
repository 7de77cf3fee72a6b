package com.android.tiku.architect.model;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.CategoryChapterExerciseActivity;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.ExcellentRecommendCourseActivity;
import com.android.tiku.architect.activity.HistoryTestExamActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.PaperBriefActivity;
import com.android.tiku.architect.activity.TikuLiveActivityProxy;
import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.common.base.BrowseActivity;
import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;
import com.android.tiku.architect.utils.RedirectTestSupport;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.android.tiku.architect.JobTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home's banners, and the app:// routes a banner (or push, or page) names. */
@RunWith(RobolectricTestRunner.class)
public class BannerRedirectJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /** Follows a banner as the home does and opens the screen it starts. */
    private static Activity follow(Activity from, String urlAim, String url) {
        // getNextStartedActivity pops one intent per call, so looping until it returns null
        // empties the queue; the intent read after jumpByBanner is then the one this banner
        // started, not one left from an earlier route.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens started before this one
        }
        Banner banner = new Banner();
        banner.urlAim = urlAim;
        banner.url = url;
        banner.jumpByBanner(from, "活动");
        return launch(shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void bannersAndAppRoutesOpenTheirScreens() {
        JobTestSupport.signedInUser(1802);
        HomeActivityV3 home = RedirectTestSupport.home();
        LoopViewPager pager = (LoopViewPager) home.findViewById(R.id.lvp_advertise);
        assertEquals(2, pager.getRealCount());
        RedirectTestSupport.shownBanner(home).performClick();
        Activity promotion = launch(shadowOf(home).getNextStartedActivity());
        assertTrue(promotion instanceof BrowseActivity);
        // Paging without smooth scroll moves the pager one item at once; settle lets the layout
        // catch up, so shownBanner finds the second banner at the new scroll position.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        JobTestSupport.settle();
        RedirectTestSupport.shownBanner(home).performClick();
        Activity course = launch(shadowOf(home).getNextStartedActivity());
        assertTrue(String.valueOf(course), course instanceof ExcellentCourseDetailActivity);
        assertTrue(JobTestSupport.texts(course).contains("二建管理 通关班"));

        Object[][] routes = {
                {"app://enterclass?sid=80001&ssid=80001&lessonId=75011", TikuLiveActivityProxy.class},
                {"app://redirect/live", HomeActivityV3.class},
                {"app://redirect/course?courseid=9001", ExcellentCourseDetailActivity.class},
                {"app://redirect/exercise?chapter=第一章", CategoryChapterExerciseActivity.class},
                {"app://redirect/mokao", HistoryTestExamActivity.class},
                {"app://redirect/activeQBox", PayWebActivity.class},
                {"app://redirect/mokao_paper?paperId=6001", PaperBriefActivity.class},
                {"app://redirect/activity?activityId=3", ExcellentRecommendCourseActivity.class},
        };
        // route[0] is the link and route[1] the screen class it must open; the link doubles as the
        // assertion message.
        for (Object[] route : routes) {
            Activity shown = follow(home, "native", (String) route[0]);
            assertEquals((String) route[0], route[1], shown.getClass());
            // the live class's entry closes once it has started the class
            assertEquals((String) route[0], route[1] == TikuLiveActivityProxy.class, shown.isFinishing());
            if (shown instanceof HomeActivityV3) {
                assertEquals(1, ((ViewPager) shown.findViewById(R.id.home_view_pager)).getCurrentItem());
            }
        }

        // This call gives jumpByBanner only the screen; with the "outside" aim the link leaves the
        // app as an ACTION_VIEW intent that carries the URL as its data.
        Banner outside = new Banner();
        outside.urlAim = "outside";
        outside.url = "http://www.official-site.example/";
        outside.jumpByBanner(home);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.official-site.example/", browser.getDataString());
    }
}
