package zaltenex.com.offlinecourse;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.model.User;
import com.android.tiku.architect.service.TimeKeeperService;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    private static final String TOKEN = "passport-course";
    private static final int UID = 5101;

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(BaseUrlInterceptor.PROPERTY, server.getBaseUrl());
        User user = new User();
        user.Id = UID;
        user.Name = "13800005101";
        user.Passport = TOKEN;
        user.lastLoginTime = System.currentTimeMillis();
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void tearDown() {
        System.clearProperty(BaseUrlInterceptor.PROPERTY);
        server.stop();
    }

    /**
     * The server remembers that the user stopped lesson 2 of the course's new lessons at 65 s:
     * the course screen, opened from the recorded-course list, offers to continue that lesson and
     * "continue" plays it from there.
     */
    @Test
    public void loadsLessonsAndResumesAtLastWatchedLesson() throws Exception {
        get("/qbox/course/lesson_progress?token=" + TOKEN + "&uid=" + UID
                + "&course_id=7001&lesson_id=70012&watch_time=65000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://cdn.example/course/70012/hd.m3u8"),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        Application app = RuntimeEnvironment.getApplication();
        IBinder keeper = Robolectric.buildService(TimeKeeperService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TimeKeeperService.class), keeper);

        // As MyRecordCourseFragment opens a course of its list.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.start(list, 7001, "一建经济 精讲班", "", 1735689600000L, 1798761600000L);
        Intent intent = shadowOf(list).getNextStartedActivity();
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();

        View loading = activity.findViewById(R.id.loading_view);
        for (int i = 0; i < 500 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        TextView tips = (TextView) activity.findViewById(R.id.text_tips);
        TextView study = (TextView) activity.findViewById(R.id.text_study);
        assertEquals("一建经济精讲 第2讲", tips.getText().toString());
        assertEquals(activity.getString(R.string.study_continue), study.getText().toString());

        study.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, activity.playListController.getCurrentIndex());
        assertEquals(4, activity.playListController.getSize());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals(View.VISIBLE, activity.videoView.getVisibility());
        assertTrue(activity.videoView.isPlaying());
        long position = activity.videoView.getCurrentPosition();
        assertTrue("resumed at " + position, position >= 65000 && position < 66000);
    }

    private void get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        assertEquals(200, connection.getResponseCode());
        InputStream in = connection.getInputStream();
        in.close();
        connection.disconnect();
    }
}
