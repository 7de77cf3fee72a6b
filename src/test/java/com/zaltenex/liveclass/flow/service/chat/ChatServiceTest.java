/*
 * Exercises the chat service's send checks for a student in a channel. A second protocol client
 * acts as the teacher and sends control messages on the chat service type. setUp initialises YY,
 * the course and chat services, logs the student in and joins both clients to the same channel.
 * Each sendMessage returns a code, which is 0 when the message goes out.
 */
package com.zaltenex.liveclass.flow.service.chat;

import android.content.Context;
import android.os.Looper;

import com.yyproto.outlet.IProtoMgr;
import com.yyproto.outlet.LoginRequest;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SvcRequest;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {

    private static final long SID = 8100;
    private static final long SSID = 8;
    private static final String ME = "4004";

    private final YYService yy = new YYService();
    private final CourseService course = new CourseService();
    private final ChatService chat = new ChatService();
    private final IProtoMgr teacher = new IProtoMgr();

    /** A student in the class channel. */
    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        yy.init2(context, "app", "1", "/tmp");
        course.init(context, new LiveClassLauncher(), SID, SSID, "", "", "", yy.getHandlerMgr());
        chat.init(yy, course, "小明");
        yy.login(ME, "pw");
        idle();
        yy.joinChannel(SID, SSID);
        teacher.init(context, new SDKParam.AppInfo(), null);
        teacher.getLogin().sendRequest(new LoginRequest.LoginReqLogin("10000", "pw"));
        // The session API takes int ids, so the long channel ids are cast.
        teacher.getSess().join((int) SID, (int) SSID, null, new byte[0]);
        idle();
    }

    @After
    public void tearDown() {
        teacher.getSess().leave();
        chat.release();
        course.release();
        yy.leaveChannel();
        yy.logout();
        yy.release();
    }

    @Test
    public void aStudentsMessageIsCheckedForLimitsInOrder() {
        // The checks run in a fixed order. Blank text gives 5, the first real message gives 0, and
        // a second message inside the send interval gives 3.
        assertEquals(5, chat.sendMessage("  "));
        assertEquals(0, chat.sendMessage("大家好"));
        assertEquals(3, chat.sendMessage("老师好"));

        // Advancing the looper clock by four seconds ends the interval. After that, repeating the
        // earlier accepted text gives 7, 101 characters give 4, and text with a web address gives
        // 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(7, chat.sendMessage("大家好"));
        assertEquals(4, chat.sendMessage(new String(new char[101]).replace('\0', '字')));
        assertEquals(6, chat.sendMessage("看 www.example.com"));
        assertEquals(0, chat.sendMessage("老师好"));
        // Only the two messages that returned 0 reach the history.
        assertEquals(2, chat.getChatHistory().size());
    }

    @Test
    public void theClassSwitchAndAMuteStopMyMessages() {
        // Once the class chat is switched off, a send returns 1.
        teacherSends("{\"cmd\":\"ctrl\",\"enabled\":false}");
        assertEquals(1, chat.sendMessage("大家好"));

        teacherSends("{\"cmd\":\"ctrl\",\"enabled\":true}");
        // With chat back on, a mute aimed at this student's uid gives 2, and lifting the mute lets
        // the send through.
        teacherSends("{\"cmd\":\"mute\",\"uid\":" + ME + ",\"muted\":true}");
        assertEquals(2, chat.sendMessage("大家好"));

        teacherSends("{\"cmd\":\"mute\",\"uid\":" + ME + ",\"muted\":false}");
        assertEquals(0, chat.sendMessage("大家好"));
    }

    private void teacherSends(String json) {
        // The JSON goes as UTF-8 bytes on the chat service type to the shared channel, and idling
        // delivers it before the next send.
        teacher.getSvc().sendRequest(new SvcRequest.SvcDataReq(ChatService.SVC_TYPE_CHAT, (int) SID, (int) SSID,
                json.getBytes(StandardCharsets.UTF_8)));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
