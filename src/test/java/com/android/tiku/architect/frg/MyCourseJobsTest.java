/*
 * Opens the 我的课程 lists of the home through MyCourseTestSupport and compares their rows with the
 * server's data for a user. A row is a subject line or an indented "title | subtitle | button"
 * item line. The first test reads all three lists for user 1711 and taps a live item to follow the
 * screen it starts. The second test removes user 1712's purchases and checks the empty pages. It
 * then stops the server to make the papers list fail, and restarts a server on the same port to
 * check that a tap on the error page loads the list again.
 */
package com.android.tiku.architect.frg;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.DownloadEduappActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import apiserver.ApiServer;

import static com.android.tiku.architect.frg.MyCourseTestSupport.myCourses;
import static com.android.tiku.architect.frg.MyCourseTestSupport.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyCourseJobsTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * Courses tab, 我的课程: the user's recorded courses, live classes and papers, each list under
     * the subjects they belong to; a live class leads to the page that offers the education app.
     */
    @Test
    public void myCoursesListRecordedLiveAndPapersBySubject() {
        HomeActivityV3 home = MyCourseTestSupport.home(1711);

        // List 0 (recorded): two subjects with one course each, and each course row shows a
        // subtitle.
        assertEquals(Arrays.asList("建设工程施工管理", "  二建管理 冲刺班 | 有效期：2025-01-01-2027-01-01 | 进入学习",
                "建设工程经济", "  一建经济 精讲班 | 有效期：2025-01-01-2027-01-01 | 进入学习"),
                rows(myCourses(home, 0)));
        // List 2 (papers): the second subject holds two papers, in the server's order.
        assertEquals(Arrays.asList("建设工程施工管理", "  2024年二级建造师《建设工程施工管理》真题 | 开始做题",
                "建设工程经济", "  2024年一级建造师《建设工程经济》真题 | 开始做题",
                "  2025年一级建造师《建设工程经济》模拟卷 | 开始做题"), rows(myCourses(home, 2)));
        View live = myCourses(home, 1);
        assertEquals(Arrays.asList("建设工程经济", "  建设工程经济 直播课 | 直播课详情",
                "建设工程项目管理", "  建设工程项目管理 直播课 | 直播课详情"), rows(live));

        // tapItem clicks the button of the item titled "建设工程经济 直播课".
        MyCourseTestSupport.tapItem(live, "建设工程经济 直播课");
        Activity next = JobTestSupport.launchNext(home);
        assertTrue(next instanceof DownloadEduappActivity);
        assertTrue(JobTestSupport.texts(next).contains("直播课详情"));
    }

    /**
     * A user who has bought nothing sees each list's empty state; a list the server cannot give
     * shows the error page, and a tap on it loads the list again.
     */
    @Test
    public void emptyAndUnloadableListsShowTheirPages() throws Exception {
        // The refund is done before the home is built, so every list loads with no purchases.
        server.server.getStore().refundAll("uid:1712");
        HomeActivityV3 home = MyCourseTestSupport.home(1712);
        String[] tips = {"您尚未有录播课，请前往选课", "您尚未有直播课，请前往选课", "您尚未有试卷，请前往选课"};
        // Only lists 0 and 1 are checked here; the papers list and tips[2] are checked after the
        // restart below.
        for (int list = 0; list < 2; list++) {
            View page = myCourses(home, list);
            assertEquals(View.VISIBLE, page.findViewById(R.id.empty_view).getVisibility());
            assertEquals(tips[list], ((TextView) page.findViewById(R.id.text_empty_tips)).getText().toString());
        }

        // The port is kept so that the new server answers at the same address the app calls.
        int port = server.server.getPort();
        server.server.stop();
        // The papers list is first opened while the server is down, so it shows the error page and
        // hides the empty view.
        View papers = myCourses(home, 2);
        View errorPage = papers.findViewById(R.id.error_page);
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        assertEquals(View.GONE, papers.findViewById(R.id.empty_view).getVisibility());

        // The new server goes back into the rule's field so that later uses of server.server reach
        // it. Its store gets the same refund, so the reload finds no purchases.
        server.server = ApiServer.start(port);
        server.server.getStore().refundAll("uid:1712");
        errorPage.performClick();
        // settle lets the reload the click starts finish before the views are checked.
        JobTestSupport.settle();
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(View.VISIBLE, papers.findViewById(R.id.empty_view).getVisibility());
        assertEquals(tips[2], ((TextView) papers.findViewById(R.id.text_empty_tips)).getText().toString());
    }
}
