/*
 * Robolectric tests of the course screen that opens from the recorded course list, with the app's
 * calls answered by the server held in the rule. setUp registers a playable video for each lesson
 * of the seed course and creates the time-keeper service, so the screen's bind reaches it. The
 * tests then drive the screen through helpers: they tap a lesson, advance the main looper as play
 * time, and close the screen. Afterwards they check the stored time per lesson and what a reopened
 * screen offers.
 */
package zaltenex.com.offlinecourse;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.frg.MyCourseTestSupport;
import com.android.tiku.architect.model.DBLesson;
import com.android.tiku.architect.service.TimeKeeperService;
import com.android.tiku.architect.storage.TimeKeeperStorage;
import com.android.tiku.architect.storage.bean.TimeKeeperBean;
import com.android.tiku.daoyou.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import apiserver.ApiServer;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    /**
     * Length in ms of every lesson video except 70013 (ten minutes), long enough that a lesson
     * only ends when a test plays it in full.
     */
    private static final int LESSON_MS = 600_000;

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    /**
     * Kept so tearDown destroys the same service instance whose binder setUp registered.
     */
    private ServiceController<TimeKeeperService> keeper;

    /** The videos of the seed's course 7001 (lessons 70011-70014 new, 70021-70022 old). */
    @Before
    public void setUp() {
        // Lesson 70013 gets a 10 s video so the second test can play it to its end quickly; the 0
        // is the shadow player's preparation delay, so playback starts without waiting.
        for (int lesson : new int[]{70011, 70012, 70013, 70014, 70021, 70022}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/course/" + lesson + "/hd.m3u8"),
                    new ShadowMediaPlayer.MediaInfo(lesson == 70013 ? 10_000 : LESSON_MS, 0));
        }
        // The system creates the time-keeper service when the course screen binds it.
        Application app = RuntimeEnvironment.getApplication();
        // The service is created first because its onBind result is the binder handed to any
        // bindService for this component; without the registration the screen's bind would not be
        // answered by this service.
        keeper = Robolectric.buildService(TimeKeeperService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimeKeeperService.class),
                keeper.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        // Destroys the service so the next test's setUp starts from a fresh one.
        keeper.destroy();
    }

    /** Opens course 一建经济 精讲班 from the recorded list of 我的课程. */
    private static ActivityController<CourseDetailActivity> openCourse(HomeActivityV3 home) {
        // Robolectric does not start the tapped screen itself, so the intent it recorded is taken
        // and the activity is built and set up from it. Pending work then runs before the caller
        // reads the screen.
        MyCourseTestSupport.tapItem(MyCourseTestSupport.myCourses(home, 0), "一建经济 精讲班");
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<CourseDetailActivity> course =
                Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        JobTestSupport.settle();
        return course;
    }

    /** The lesson list of a tab (0 new, 1 old) of the course screen. */
    private static ListView lessons(CourseDetailActivity course, int tab) {
        ViewPager pager = (ViewPager) course.findViewById(R.id.view_pager);
        // The pager's child order is not relied on; a page is taken as the old tab when its first
        // title carries the old-year marker. For example, tab 0 with "一建经济精讲 第1讲" gives false ==
        // false, a match. Any tab other than 1 is treated like 0.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.inform_listview);
            DBLesson first = (DBLesson) list.getAdapter().getItem(0);
            if (first.getTitle().contains("上一年版") == (tab == 1)) {
                return list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((DBLesson) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /**
     * Advances the paused main looper's clock, running what falls due, which is how the shadow
     * media player moves its playback position.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(CourseDetailActivity course, int id) {
        return ((TextView) course.findViewById(id)).getText().toString();
    }

    /**
     * A recorded course from 我的课程: its new and old lessons on two tabs; a tapped lesson plays,
     * the time watched is kept for the lesson, and when the course is opened again it offers to
     * continue that lesson and goes on where the user left it.
     */
    @Test
    public void lessonPlaysItsTimeIsKeptAndTheCourseResumesThere() {
        // The same number later keys the stored lesson time, so each test uses its own to keep
        // records apart.
        HomeActivityV3 home = MyCourseTestSupport.home(1721);
        ActivityController<CourseDetailActivity> first = openCourse(home);
        CourseDetailActivity course = first.get();
        assertEquals("您还没有学习记录", text(course, R.id.text_tips));
        assertEquals("开始学习", text(course, R.id.text_study));
        ListView newLessons = lessons(course, 0);
        assertEquals(List.of("一建经济精讲 第1讲", "一建经济精讲 第2讲", "一建经济精讲 第3讲", "一建经济精讲 第4讲"),
                titles(newLessons));
        assertEquals(List.of("一建经济（上一年版） 第1讲", "一建经济（上一年版） 第2讲"), titles(lessons(course, 1)));

        // Position 1 is the second new lesson, 70012.
        newLessons.performItemClick(newLessons.getChildAt(1), 1, 1);
        play(65_000);
        assertTrue(course.videoView.isPlaying());
        // Pause, stop and destroy run the screen's teardown. After settling, the time watched is
        // read from storage, with 500 ms of tolerance.
        first.pause().stop().destroy();
        JobTestSupport.settle();
        TimeKeeperBean kept = TimeKeeperStorage.getInstance().getTimeKeeperBean(70012, 1721);
        assertEquals(65_000, kept.getCurrent_position(), 500);
        assertEquals(65_000, kept.getCurrent_time(), 500);

        course = openCourse(home).get();
        assertEquals("一建经济精讲 第2讲", text(course, R.id.text_tips));
        assertEquals("继续学习", text(course, R.id.text_study));
        course.findViewById(R.id.text_study).performClick();
        play(1_000);
        assertTrue(course.videoView.isPlaying());
        assertEquals(1, course.playListController.getQueuePosition());
        // 65,000 ms kept plus 1,000 ms just played gives 66,000, so playback resumed where the
        // first visit stopped.
        assertEquals(66_000, course.videoView.getCurrentPosition(), 500);
    }

    /**
     * A lesson played to its end is followed by the next, whose time is then kept and where the
     * course resumes; after the last lesson the replay prompt plays it again from the start.
     */
    @Test
    public void nextLessonFollowsAndTheLastOneOffersReplay() {
        HomeActivityV3 home = MyCourseTestSupport.home(1722);
        ActivityController<CourseDetailActivity> first = openCourse(home);
        ListView newLessons = lessons(first.get(), 0);
        // Position 2 is lesson 70013 (10 s). Playing 15 s lets it end and the next lesson, 70014
        // at queue position 3, run for about 5 s.
        newLessons.performItemClick(newLessons.getChildAt(2), 2, 2);
        play(10_000 + 5_000);
        assertEquals(3, first.get().playListController.getQueuePosition());
        first.pause().stop().destroy();
        JobTestSupport.settle();
        assertEquals(1, TimeKeeperStorage.getInstance().getTimeKeeperBean(70013, 1722).getCompleted());
        assertEquals(5_000, TimeKeeperStorage.getInstance().getTimeKeeperBean(70014, 1722).getCurrent_position(), 500);

        CourseDetailActivity course = openCourse(home).get();
        assertEquals("一建经济精讲 第4讲", text(course, R.id.text_tips));
        course.findViewById(R.id.text_study).performClick();
        // A full LESSON_MS covers the rest of the last lesson whatever offset it resumed from, so
        // it reaches its end and the replay prompt.
        play(LESSON_MS);
        View replay = course.findViewById(R.id.replay_view);
        assertEquals(View.VISIBLE, replay.getVisibility());
        replay.performClick();
        play(1_000);
        assertEquals(3, course.playListController.getQueuePosition());
        assertTrue(course.videoView.isPlaying());
        // About 1,000 ms after replay shows the lesson restarted from 0, not from its kept
        // position.
        assertEquals(1_000, course.videoView.getCurrentPosition(), 500);
    }

    /** Lessons that do not load leave the reload state; reload asks again and shows them. */
    @Test
    public void lessonsThatDoNotLoadOfferReload() throws Exception {
        HomeActivityV3 home = MyCourseTestSupport.home(1723);
        int port = server.server.getPort();
        // The course list is loaded while the server still answers, so only the lesson request
        // fails once it is stopped.
        MyCourseTestSupport.myCourses(home, 0);
        server.server.stop();
        CourseDetailActivity course = openCourse(home).get();
        View reload = course.findViewById(R.id.loading_network_text);
        assertEquals(View.VISIBLE, course.findViewById(R.id.loading_view).getVisibility());
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, course.findViewById(R.id.last_study_record_view).getVisibility());

        // Restarted on the same port so the app's next requests reach the new server.
        server.server = ApiServer.start(port);
        reload.performClick();
        JobTestSupport.settle();
        assertEquals(View.GONE, course.findViewById(R.id.loading_view).getVisibility());
        assertEquals("开始学习", text(course, R.id.text_study));
        assertEquals(4, lessons(course, 0).getAdapter().getCount());
    }
}
