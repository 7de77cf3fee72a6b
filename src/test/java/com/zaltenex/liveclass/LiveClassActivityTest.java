/*
 * Runs TikuLiveActivity end to end under Robolectric against an ApiServer started with port 0,
 * whose base URL reaches the app through the tiku.api.base system property, with user 2001 saved
 * as signed in. Each test starts the class the way the app does, through startLiveClass, then
 * pumps the main looper with waitFor until results from other threads show in the views. Other
 * participants are played by IProtoMgr and SuiteService instances in the same room. find locates
 * views by type in the decor view tree.
 */
package com.zaltenex.liveclass;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.common.activity.TikuLiveActivity;
import com.duowan.mobile.Constant;
import com.yyproto.outlet.IProtoMgr;
import com.yyproto.outlet.LoginRequest;
import com.yyproto.outlet.SDKParam;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.data.Setting;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.camera.StudentCameraView;
import com.zaltenex.liveclass.view.app.camera.TeacherCameraView;
import com.zaltenex.liveclass.view.app.course.CourseView;
import com.zaltenex.liveclass.view.app.deskshare.DeskShareView;
import com.zaltenex.liveclass.view.app.webshare.WebShareView;
import com.zaltenex.liveclass.view.app.whiteboard.WhiteboardView;
import com.zaltenex.liveclass.widget.CommonDialog;
import com.zaltenex.liveclass.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveClassActivityTest {

    /** Each test joins a class channel of its own. */
    private static final AtomicLong ROOMS = new AtomicLong(7100);

    /**
     * The channel number for this test, passed as a string to startLiveClass and cast to int for
     * session joins.
     */
    private long room;
    private ApiServer server;
    /**
     * Set by join; it stays null if a test never joins, which tearDown checks.
     */
    private ActivityController<TikuLiveActivity> controller;

    @Before
    public void setUp() throws Exception {
        // ROOMS is static, so numbers keep climbing across the tests of a run: the first test gets
        // 7101, the next 7102.
        room = ROOMS.incrementAndGet();
        server = ApiServer.start(0);
        // Set before any activity starts so the app's API calls go to this server, and cleared in
        // tearDown so it does not leak into later tests.
        System.setProperty("tiku.api.base", server.getBaseUrl());
        User user = new User();
        user.Id = 2001;
        user.Name = "小明";
        user.Passport = "passport-2001";
        // The saved id 2001 matches the user id that join passes to startLiveClass.
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @After
    public void tearDown() {
        // Skips a controller never created or already destroyed, so the pause-stop-destroy chain
        // runs at most once per activity.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("tiku.api.base");
        server.stop();
    }

    @Test
    public void joiningShowsTheClassTitleAndOnlineCountInLandscape() {
        TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");

        TextView title = activity.findViewById(R.id.class_name);
        // The count appears only after answers arrive from other threads, hence the wait before
        // the exact check. The text is the class name passed in join, the count and a trailing
        // space.
        waitFor(() -> title.getText().toString().contains("(2人)"));
        assertEquals("一建经济 (2人) ", title.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lc_landscape_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lc_portrait_container).getVisibility());
    }

    @Test
    public void cameraStreamsOfTheTeacherAndAStudentShowInTheirViews() {
        // Another student is first on the platform before this user comes in.
        IProtoMgr other = new IProtoMgr();
        other.init(RuntimeEnvironment.getApplication(), new SDKParam.AppInfo(), null);
        other.getLogin().sendRequest(new LoginRequest.LoginReqLogin("3003", "x"));
        other.getSess().join((int) room, 8, null, new byte[0]);
        // A second handle for the same student 3003; the finally block logs it out and leaves its
        // session.
        SuiteService otherSuite = new SuiteService();
        otherSuite.login(room, 8, 3003, "小红");
        // The finally block closes the other terminal even when an assertion fails.
        try {
            TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");
            TeacherCameraView teacher = find(activity, TeacherCameraView.class);
            waitFor(() -> teacher.isShowing());
            assertTrue(find(teacher, VideoView.class).hasVideo());

            // The student's window is up before the stream; it plays the stream the stand-in
            // announces, and so it ends when that stream ends.
            StudentCameraView student = find(activity, StudentCameraView.class);
            waitFor(() -> student.isShowing());
            // The student view's video must appear after videoLiveStart and disappear after
            // videoLiveStop, both under AppId.CAMERA.
            other.getMedia().videoLivePrepareCustom(640, 480, 15, 800, 0, Constant.CameraType.FACING_FRONT,
                    Constant.RotationAngle.ROTATION_0);
            other.getMedia().videoLiveStart(AppId.CAMERA);
            VideoView video = find(student, VideoView.class);
            waitFor(video::hasVideo);
            other.getMedia().videoLiveStop(AppId.CAMERA);
            waitFor(() -> !video.hasVideo());
        } finally {
            otherSuite.logout();
            other.getSess().leave();
        }
    }

    @Test
    public void theCoursePageAndTheWhiteboardShowWhenTheClassroomSwitchesApp() {
        TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");
        CourseView course = find(activity, CourseView.class);
        WebView page = find(course, WebView.class);
        // String.valueOf turns a null URL, before any load, into the text "null", so the check
        // cannot throw while waiting.
        waitFor(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("classstate=1"));
        assertTrue(course.isShowing());

        WhiteboardView whiteboard = find(activity, WhiteboardView.class);
        assertTrue(whiteboard.isShowing());
        assertEquals(View.VISIBLE, whiteboard.getVisibility());
        // The whiteboard holds the main slot while the course page is also showing.
        assertEquals(AppSlot.Main, whiteboard.getAppSlot());
    }

    @Test
    public void theTeachersDeskAndWebPageShowAndGo() {
        TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");
        TextView title = activity.findViewById(R.id.class_name);
        // Waits for the count so this user is in the channel before the teacher logs in and
        // switches apps.
        waitFor(() -> title.getText().toString().contains("人"));
        SuiteService teacher = new SuiteService();
        // The teacher logs in as uid 10000 in the same room. Each useApp below brings up one app,
        // and the previous one must hide.
        teacher.login(room, 8, 10000, "主讲老师");
        DeskShareView desk = find(activity, DeskShareView.class);
        WebShareView web = find(activity, WebShareView.class);
        WhiteboardView whiteboard = find(activity, WhiteboardView.class);
        try {
            teacher.useApp(AppId.DESK_SHARE, "");
            waitFor(desk::isShowing);
            assertFalse(whiteboard.isShowing());

            // The URL sent with WEB_SHARE must be loaded unchanged in the web share view's
            // WebView.
            teacher.useApp(AppId.WEB_SHARE, "http://web.example/share");
            waitFor(web::isShowing);
            assertFalse(desk.isShowing());
            assertEquals("http://web.example/share", shadowOf(find(web, WebView.class)).getLastLoadedUrl());

            teacher.useApp(AppId.WHITEBOARD, "");
            waitFor(whiteboard::isShowing);
            assertFalse(web.isShowing());
        } finally {
            // The teacher logs out even when an assertion fails.
            teacher.logout();
        }
    }

    @Test
    public void switchingToPortraitAndBackRelaysTheScreen() {
        TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");
        WhiteboardView whiteboard = find(activity, WhiteboardView.class);
        // The button exists only once the layout has been built, so the test waits for it rather
        // than assuming it.
        waitFor(() -> activity.findViewById(R.id.lc_btn_to_portrait) != null);

        activity.findViewById(R.id.lc_btn_to_portrait).performClick();
        waitFor(() -> activity.findViewById(R.id.lc_portrait_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lc_landscape_container).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertTrue(activity.findViewById(R.id.lc_p_toolbar_btn_landscape).isShown());
        assertTrue(activity.findViewById(R.id.lc_p_tab_bar_discuss).isShown());
        assertTrue(activity.findViewById(R.id.lc_p_discuss_recyclerview).isShown());
        // In portrait the whiteboard is laid out to the screen's short side; back in landscape it
        // takes the main landscape width, so the same view object is resized.
        assertEquals(ViewLayout.screenShortSide, whiteboard.getLayoutParams().width);

        activity.findViewById(R.id.lc_p_toolbar_btn_landscape).performClick();
        waitFor(() -> activity.findViewById(R.id.lc_landscape_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.lc_portrait_container).getVisibility());
        assertTrue(activity.findViewById(R.id.class_name).isShown());
        assertEquals(ViewLayout.landscapeMainWidth, whiteboard.getLayoutParams().width);
    }

    @Test
    public void exitAsksForConfirmationAndFinishes() {
        TikuLiveActivity activity = join(ScreenOrientation.Landscape, "app-token");
        waitFor(() -> activity.findViewById(R.id.btn_exit) != null);

        activity.findViewById(R.id.btn_exit).performClick();
        // The dialog may show on a later looper pass, and the activity must not finish before the
        // confirm button is pressed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertFalse(activity.isFinishing());

        // The right button confirms; the finish then follows on the looper, hence the wait.
        confirm.findViewById(R.id.lc_comment_dialog_right_button).performClick();
        waitFor(activity::isFinishing);
    }

    @Test
    public void aFailedLoginShowsTheFailureDialog() {
        // With an empty app token, the dialog text carries the 401 status and message from the
        // server's answer.
        join(ScreenOrientation.Landscape, "");

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.lc_common_dialog_tv_message);
        assertEquals("获取Token失败(401, 请先登录)", message.getText().toString());
    }

    /**
     * Starts the class as the app does and runs the activity until it shows.
     */
    private TikuLiveActivity join(ScreenOrientation orientation, String token) {
        // The orientation is stored in Setting before the class starts, for the activity to pick
        // up.
        Application app = RuntimeEnvironment.getApplication();
        Setting.setScreenOrientation(app, orientation);
        TikuLiveActivity.startLiveClass(app, 5, 8, String.valueOf(room), "tiku", "1001", token, 99, 2001, "一建经济");
        // Robolectric records the intent that startLiveClass sends instead of launching it, so the
        // intent is taken back here, its target checked, and built into a controller.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TikuLiveActivity.class.getName(), intent.getComponent().getClassName());
        // Kept in the field so that tearDown can destroy the activity.
        controller = Robolectric.buildActivity(TikuLiveActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The first view of the type under root, depth first.
     */
    private static <T> T find(TikuLiveActivity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Pre-order search: a matching root wins over its children, children are searched in index
     * order, and null is returned when no view matches.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper until the condition holds (the auth answer comes from another thread).
     */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, because the awaited answers come from other threads in
        // real time.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever the other threads have posted to the main looper, then tests
            // the condition. With the 20 ms sleep, that gives at most about 250 passes in the 5 s.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the deadline passes without the condition ever holding.
        fail("condition not met in 5 s");
    }
}
