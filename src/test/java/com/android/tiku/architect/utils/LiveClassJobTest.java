package com.android.tiku.architect.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.TikuLiveActivityProxy;
import com.android.tiku.architect.web.CommonJs;
import com.android.tiku.common.activity.TikuLiveActivity;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.LiveClass;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.data.Setting;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Joining a live class from the app: the live tab's lesson page, its app://enterclass link, a login. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the class title counts the users in the room (the class is joined). */
    private static void awaitJoined(TikuLiveActivity live) throws InterruptedException {
        // Up to 250 rounds with 20 ms sleeps, roughly 5 seconds, idling the main looper each time
        // so the class screen can apply updates posted to it; the title view may not exist yet,
        // hence the null check.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView title = live.findViewById(com.zaltenex.liveclass.R.id.class_name);
            if (title != null && title.getText().toString().contains("人)")) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the class was not joined");
    }

    @Test
    public void enterClassLinkOfTheLiveTabLogsInLoadsTheTokenAndStartsTheClass() throws Exception {
        // account only registers the phone without signing in, which is why the link below leads
        // to the login screen first.
        RedirectTestSupport.account("13718000002", "secret8");
        Setting.setScreenOrientation(context, ScreenOrientation.Landscape);
        Activity page = RedirectTestSupport.openLiveLesson(RedirectTestSupport.home());
        CommonJs js = (CommonJs) shadowOf((WebView) page.findViewById(R.id.wv)).getJavascriptInterface("tiku");
        // This is the object the page's script calls, registered on the web view under the name
        // "tiku".
        js.redirect("app://enterclass?sid=80003&ssid=80004&lessonId=75031");

        Activity login = RedirectTestSupport.logIn(RedirectTestSupport.nextStarted(), "13718000002", "secret8");
        Activity proxy = JobTestSupport.launchNext(login);
        assertTrue(proxy instanceof TikuLiveActivityProxy);
        Intent started = shadowOf(proxy).getNextStartedActivity();
        assertEquals(TikuLiveActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(proxy.isFinishing());

        // The room is the channel, the lesson its sub-channel; the ticket is the udb token the
        // server gave the user.
        LiveClassLauncher launcher = LiveClass.INSTANCE.getLauncher();
        String passport = UserHelper.getUserPassport(context);
        assertEquals("80003", launcher.getRoomId());
        assertEquals(80004, launcher.getLessonId());
        // The token is a name-based UUID of "udb:" followed by the user's passport, so a given
        // passport always yields the same token.
        assertEquals(UUID.nameUUIDFromBytes(("udb:" + passport).getBytes()).toString(), launcher.getToken());
        assertEquals(UserHelper.getUserId(context).longValue(), launcher.getUid());
        // The class screen is built from the very intent the proxy started, so it gets the same
        // extras.
        ActivityController<TikuLiveActivity> live = Robolectric.buildActivity(TikuLiveActivity.class, started).setup();
        try {
            awaitJoined(live.get());
        } finally {
            // Tearing the screen down in finally runs even when the join times out, so the class
            // is left before the next test.
            live.pause().stop().destroy();
        }
    }
}
