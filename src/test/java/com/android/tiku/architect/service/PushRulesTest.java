/*
 * Pins down which push messages YYPushService turns into notifications, and which screen each
 * TikuReceiver action opens. Messages with no usable link are fed through PushJobTest.push and
 * must post nothing. The receiver is then called directly with four action intents, each of which
 * must start its screen. The live action must carry the sid and ssid in its channel params, and
 * the live-tab action must ask the home for tab 1.
 */
package com.android.tiku.architect.service;

import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.CategoryChapterExerciseActivity;
import com.android.tiku.architect.activity.ExcellentCourseDetailActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.TikuLiveActivityProxy;
import com.android.tiku.architect.receiver.TikuReceiver;
import com.android.tiku.architect.utils.ChannelHelper;
import com.android.tiku.architect.utils.RedirectTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules of push messages: which can be shown, and where the receiver's actions lead. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A message shows only with somewhere to go: a web page or an app:// route. */
    @Test
    public void messagesWithoutAPlaceToGoShowNothing() {
        String[] messages = {null, "", "not json", "{}", "{\"data\":{\"title\":\"无链接\"}}",
                "{\"data\":{\"title\":\"t\",\"url\":\"ftp://files.example/a\"}}"};
        for (String message : messages) {
            // push gives the newest of all notifications so far, so once any message here posted
            // one, every later check would fail as well; each message must post nothing.
            assertNull(message, PushJobTest.push(message));
        }
    }

    /** The receiver's live, live-tab, course and chapter actions open their screens. */
    @Test
    public void receiverActionsOpenTheirScreens() {
        JobTestSupport.signedInUser(1805);
        Intent[] actions = {
                new Intent("com.android.tiku.action.LIVE").putExtra("sid", 80001L).putExtra("ssid", 80002L),
                new Intent("com.android.tiku.action.LIVE_TAB"),
                new Intent("com.android.tiku.action.COURSE_DETAIL").putExtra("extra_courseId", 9001),
                new Intent("com.android.tiku.action.CHAPTER_EXERCISE").putExtra("chapter", "第一章")};
        // screens[i] is the class that the action at the same index must open.
        String[] screens = {TikuLiveActivityProxy.class.getName(), HomeActivityV3.class.getName(),
                ExcellentCourseDetailActivity.class.getName(), CategoryChapterExerciseActivity.class.getName()};
        for (int i = 0; i < actions.length; i++) {
            new TikuReceiver().onReceive(context, actions[i]);
            // The receiver is handed the application context, so its start is read from the
            // application's queue.
            Intent opened = RedirectTestSupport.nextStarted();
            assertEquals(screens[i], opened.getComponent().getClassName());
            if (i == 0) {
                ChannelHelper.ChannelParams params = opened.getParcelableExtra("extra_channel_params");
                assertEquals(80001L, params.mSid);
                assertEquals(80002L, params.mSsid);
            } else if (i == 1) {
                assertEquals(1, opened.getIntExtra("extra_tab", -1));
            }
        }
    }
}
