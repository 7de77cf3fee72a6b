package com.android.tiku.architect.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.PushH5Activity;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.android.tiku.architect.JobTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages as the push client hands them to YYPushService, and the taps on them. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Delivers a message as the push client does and gives the notification it shows, or null. */
    static Notification push(String message) {
        Intent intent = YYPushService.getServiceIntent(RuntimeEnvironment.getApplication(), YYPushService.ACTION_MESSAGE);
        intent.putExtra("message", message);
        // create then startCommand runs the service's lifecycle as the system would for one start,
        // with flags 0 and start id 1.
        Robolectric.buildService(YYPushService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // The notification manager keeps every notification posted during the test, so the last
        // one in the list is the newest; an empty list gives null.
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** Taps the notification: its broadcast reaches the app's receiver; gives the screen it opens. */
    static Activity tap(Notification notification) throws Exception {
        // The pending intent delivers a broadcast; settle runs the looper so the receiver handles
        // it and starts its screen.
        notification.contentIntent.send();
        JobTestSupport.settle();
        // The receiver starts the screen from the application context, so the started intent is
        // read from the application and not from an activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    @Test
    public void pushShowsNotificationAndTapOpensPageOrRedirect() throws Exception {
        JobTestSupport.signedInUser(1801);
        Notification web = push("{\"data\":{\"title\":\"新课上线\",\"content\":\"点击查看\","
                + "\"url\":\"http://mobile.example/qbox/news?id=5\"}}");
        assertEquals("新课上线", web.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("点击查看", web.extras.getString(Notification.EXTRA_TEXT));
        // As Android 8+ and a target of 31+ want it: a channel, and a pending intent that is immutable.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(manager.getNotificationChannel(web.getChannelId()) != null);
        assertTrue(web.contentIntent.isImmutable());
        Activity page = tap(web);
        assertTrue(page instanceof PushH5Activity);
        // With user 1801 signed in the passport is passport-1801; the page appends it as both
        // token and zaltenex_token after the URL's own id=5.
        assertEquals("http://mobile.example/qbox/news?id=5&token=passport-1801&zaltenex_token=passport-1801",
                shadowOf((WebView) page.findViewById(R.id.wv)).getLastLoadedUrl());

        Notification course = push("{\"data\":{\"title\":\"好课推荐\",\"content\":\"限时优惠\","
                + "\"url\":\"app://redirect/course?courseid=9001\"}}");
        Activity detail = tap(course);
        assertTrue(detail instanceof ExcellentCourseDetailActivity);
        assertTrue(JobTestSupport.texts(detail).toString(), JobTestSupport.texts(detail).contains("一建经济 VIP 全程班"));
    }
}
