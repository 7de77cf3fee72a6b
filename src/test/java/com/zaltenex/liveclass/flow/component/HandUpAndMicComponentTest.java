/*
 * Drives the hand-up and mic components directly through bus events and the YY, course and suite
 * services, recording every published hand-up and mic state in order. Each test compares its whole
 * list of states at the end, so a state published twice or skipped fails it. setUp initialises the
 * services and tells the course the student's uid; tearDown shuts them down. The post and idle
 * helpers push each event through the main looper before the next check.
 */
package com.zaltenex.liveclass.flow.component;

import android.content.Context;
import android.os.Looper;

import com.yyproto.outlet.IProtoMgr;
import com.yyproto.outlet.LoginRequest;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SessRequest;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.message.handup.OnHandUpStateChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicStateChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.SetMicOpenEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorBegin;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorEnd;
import com.zaltenex.liveclass.flow.message.suite.OnHandUpStudentChangedEvent;
import com.zaltenex.liveclass.flow.service.IServiceGetter;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;
import com.zaltenex.liveclass.model.ClassState;
import com.zaltenex.liveclass.model.HandUpState;
import com.zaltenex.liveclass.model.MicState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandUpAndMicComponentTest {

    private static final int ME = 4004;

    private final YYService yy = new YYService();
    private final CourseService course = new CourseService();
    private final SuiteService suite = new SuiteService();
    /**
     * Resolves only the three service types the components ask for; any other type gets null.
     */
    private final IServiceGetter services = type -> type == ServiceType.YY ? yy
            : type == ServiceType.Course ? course : type == ServiceType.Suite ? suite : null;
    private final List<HandUpState> handUps = new ArrayList<>();
    private final List<MicState> mics = new ArrayList<>();
    private final List<Subscription> subscriptions = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        yy.init2(context, "app", "1", "/tmp");
        course.init(context, new LiveClassLauncher(), 9200, 8, "", "", "", yy.getHandlerMgr());
        // ME is the uid set here and placed in the hand list below, so the two must stay equal.
        course.setMyUid(ME);
        subscriptions.add(RxBus.getDefault().toObservable(OnHandUpStateChangedEvent.class)
                .subscribe(event -> handUps.add(event.getHandUpState())));
        subscriptions.add(RxBus.getDefault().toObservable(OnMicStateChangedEvent.class)
                .subscribe(event -> mics.add(event.getMicState())));
    }

    @After
    public void tearDown() {
        // Subscriptions end first so the shutdown of the services below records no further states.
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        suite.logout();
        course.release();
        yy.leaveChannel();
        yy.logout();
        yy.release();
    }

    @Test
    public void handUpIsOpenOnlyInClassWhileTheBehaviourLastsAndFollowsTheHandList() {
        HandUpComponent handUp = new HandUpComponent();
        handUp.attach(services);
        suite.login(9200, 8, ME, "小明");

        // With the behaviour begun but the class not yet On, hand-up stays disabled.
        post(new OnClassroomBehaviorBegin(1));
        assertFalse(handUp.isHandUpEnabled());
        post(new OnClassStateChangedEvent(ClassState.On));
        // Once the class is On, raising the hand is accepted.
        assertTrue(handUp.raiseHandUp());
        // A list that holds this uid among others marks the hand as up; the empty list below
        // lowers it again.
        post(new OnHandUpStudentChangedEvent(Arrays.asList(5005, ME)));
        assertTrue(handUp.isHandUp());
        post(new OnHandUpStudentChangedEvent(Collections.<Integer>emptyList()));
        post(new OnClassroomBehaviorEnd(1));
        post(new OnClassStateChangedEvent(ClassState.After));

        // The seven steps above yield just these five states in this order, and the list must
        // match exactly.
        assertEquals(Arrays.asList(HandUpState.Disable, HandUpState.Down, HandUpState.Up, HandUpState.Down,
                HandUpState.Disable), handUps);
        handUp.destroy();
    }

    @Test
    public void theMicFollowsTheChannelModeAndTheMuteNotices() {
        MicComponent mic = new MicComponent();
        mic.attach(services);
        // After login and joining the channel, the mic is speakable before any mute arrives.
        yy.login(String.valueOf(ME), "pw");
        idle();
        yy.joinChannel(9200, 8);
        idle();
        assertTrue(mic.isSpeakable());

        // Opening the mic through the bus event records Open after the initial Close.
        post(new SetMicOpenEvent(true));
        assertTrue(mic.isMicOpen());
        // A second protocol client logs in under another uid and joins the same channel to act as
        // the teacher. Its chat-control request for this uid with true makes the mic unspeakable,
        // and false lifts that.
        IProtoMgr teacher = new IProtoMgr();
        teacher.init(RuntimeEnvironment.getApplication(), new SDKParam.AppInfo(), null);
        teacher.getLogin().sendRequest(new LoginRequest.LoginReqLogin("10000", "pw"));
        teacher.getSess().join(9200, 8, null, new byte[0]);
        teacher.getSess().sendRequest(new SessRequest.SessUserChatCtrlReq(9200, 8, ME, true));
        idle();
        assertFalse(mic.isSpeakable());
        teacher.getSess().sendRequest(new SessRequest.SessUserChatCtrlReq(9200, 8, ME, false));
        idle();
        teacher.getSess().leave();

        // Expected order: Close, Open, then Disable on the mute and Close when it is lifted. The
        // mic does not reopen by itself.
        assertEquals(Arrays.asList(MicState.Close, MicState.Open, MicState.Disable, MicState.Close), mics);
        mic.destroy();
    }

    private static void post(Object event) {
        // Posting and then idling lets main-thread subscribers react before the caller checks
        // state.
        RxBus.getDefault().post(event);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
