/*
 * The activity runs one live class from start to end. onCreate takes the launcher from LiveClass,
 * then builds the services, components, views and presenters in that order, applies the
 * orientation, and starts auth. Listener callbacks then chain: auth success leads to the YY login,
 * which leads to joining the channel, which leads to enterClass and the per-service logins. SDK
 * callbacks and the topSid/subSid/teacherCameraUid state are turned into RxBus events for the
 * presenters. Bus events such as quit, orientation change and join-new-class come back here.
 * onDestroy tears everything down, ending with the YY service, and may relaunch with another
 * lesson.
 */
package com.zaltenex.liveclass;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yy.mobile.YYHandler;
import com.yyproto.outlet.LoginEvent;
import com.zaltenex.edusdk.GrowthListener;
import com.zaltenex.edusdk.GrowthListenerImpl;
import com.zaltenex.edusdk.GrowthService;
import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.edusdk.User;
import com.zaltenex.ghost.model.ActivityEvent;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.IMService;
import com.zaltenex.liveclass.data.AppContext;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.data.Path;
import com.zaltenex.liveclass.data.Setting;
import com.zaltenex.liveclass.flow.ServiceType;
import com.zaltenex.liveclass.flow.broadcast.PayResultBroadcastReceiver;
import com.zaltenex.liveclass.flow.component.AnswerCardComponent;
import com.zaltenex.liveclass.flow.component.CameraComponent;
import com.zaltenex.liveclass.flow.component.HandUpComponent;
import com.zaltenex.liveclass.flow.component.IComponent;
import com.zaltenex.liveclass.flow.component.IMComponent;
import com.zaltenex.liveclass.flow.component.MicComponent;
import com.zaltenex.liveclass.flow.component.NoticeComponent;
import com.zaltenex.liveclass.flow.component.PortraitPageComponent;
import com.zaltenex.liveclass.flow.component.WhiteboardComponent;
import com.zaltenex.liveclass.flow.message.ChangeScreenOrientationEvent;
import com.zaltenex.liveclass.flow.message.OnLineCountChangedEvent;
import com.zaltenex.liveclass.flow.message.OnLiveClassActivityEvent;
import com.zaltenex.liveclass.flow.message.OnMyUidChangedEvent;
import com.zaltenex.liveclass.flow.message.OnScreenOrientationChangedEvent;
import com.zaltenex.liveclass.flow.message.OnTeacherCameraChangedEvent;
import com.zaltenex.liveclass.flow.message.activity.ConfirmQuitClassEvent;
import com.zaltenex.liveclass.flow.message.activity.ForceLoginEvent;
import com.zaltenex.liveclass.flow.message.activity.JoinNewClassEvent;
import com.zaltenex.liveclass.flow.message.activity.LogoutIMEvent;
import com.zaltenex.liveclass.flow.message.activity.OpenCourseCenterEvent;
import com.zaltenex.liveclass.flow.message.activity.QuitClassEvent;
import com.zaltenex.liveclass.flow.message.goods.OnPayResultEvent;
import com.zaltenex.liveclass.flow.message.growth.OnUserInfoEvent;
import com.zaltenex.liveclass.flow.message.media.OnUserAudioVolumeEvent;
import com.zaltenex.liveclass.flow.message.suite.OnAppUsingEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassStateChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorBegin;
import com.zaltenex.liveclass.flow.message.suite.OnClassroomBehaviorEnd;
import com.zaltenex.liveclass.flow.message.suite.OnHandUpStudentChangedEvent;
import com.zaltenex.liveclass.flow.message.suite.OnPlatformStudentChangedEvent;
import com.zaltenex.liveclass.flow.service.IServiceGetter;
import com.zaltenex.liveclass.flow.service.auth.AuthListener;
import com.zaltenex.liveclass.flow.service.auth.AuthService;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.course.CourseListener;
import com.zaltenex.liveclass.flow.service.course.CourseListenerImpl;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.media.MediaListener;
import com.zaltenex.liveclass.flow.service.media.MediaListenerImpl;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.flow.service.yysdk.YYListener;
import com.zaltenex.liveclass.flow.service.yysdk.YYListenerImpl;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;
import com.zaltenex.liveclass.model.ClassState;
import com.zaltenex.liveclass.model.PayResult;
import com.zaltenex.liveclass.view.ViewLayout;
import com.zaltenex.liveclass.view.app.AppControl;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;
import com.zaltenex.liveclass.view.app.camera.StudentCameraPresenter;
import com.zaltenex.liveclass.view.app.camera.StudentCameraView;
import com.zaltenex.liveclass.view.app.camera.TeacherCameraPresenter;
import com.zaltenex.liveclass.view.app.camera.TeacherCameraView;
import com.zaltenex.liveclass.view.app.course.CoursePresenter;
import com.zaltenex.liveclass.view.app.course.CourseView;
import com.zaltenex.liveclass.view.app.deskshare.DeskSharePresenter;
import com.zaltenex.liveclass.view.app.deskshare.DeskShareView;
import com.zaltenex.liveclass.view.app.preview.PreviewPresenter;
import com.zaltenex.liveclass.view.app.preview.PreviewView;
import com.zaltenex.liveclass.view.app.webshare.WebSharePresenter;
import com.zaltenex.liveclass.view.app.webshare.WebShareView;
import com.zaltenex.liveclass.view.app.whiteboard.WhiteboardPresenter;
import com.zaltenex.liveclass.view.app.whiteboard.WhiteboardView;
import com.zaltenex.liveclass.view.landscape.bar.ActionBarPresenter;
import com.zaltenex.liveclass.view.landscape.bar.ActionBarView;
import com.zaltenex.liveclass.view.landscape.chat.ChatHistoryFullPresenter;
import com.zaltenex.liveclass.view.landscape.chat.ChatHistoryFullView;
import com.zaltenex.liveclass.view.landscape.chat.ChatHistoryMinPresenter;
import com.zaltenex.liveclass.view.landscape.chat.ChatHistoryMinView;
import com.zaltenex.liveclass.view.landscape.chat.ChatInputPresenter;
import com.zaltenex.liveclass.view.landscape.chat.ChatInputView;
import com.zaltenex.liveclass.view.landscape.chat.QuickChatPresenter;
import com.zaltenex.liveclass.view.landscape.chat.QuickChatView;
import com.zaltenex.liveclass.view.landscape.exercise.ExercisePresenter;
import com.zaltenex.liveclass.view.landscape.exercise.ExerciseView;
import com.zaltenex.liveclass.view.landscape.im.ConversationPresenter;
import com.zaltenex.liveclass.view.landscape.im.ConversationView;
import com.zaltenex.liveclass.view.landscape.notice.NoticePresenter;
import com.zaltenex.liveclass.view.landscape.notice.NoticeView;
import com.zaltenex.liveclass.view.landscape.slide.SlideControlPresenter;
import com.zaltenex.liveclass.view.landscape.slide.SlideControlView;
import com.zaltenex.liveclass.view.landscape.slide.SlidePresenter;
import com.zaltenex.liveclass.view.landscape.slide.SlideView;
import com.zaltenex.liveclass.view.landscape.title.IMStatusPresenter;
import com.zaltenex.liveclass.view.landscape.title.IMStatusView;
import com.zaltenex.liveclass.view.landscape.title.TitlePresenter;
import com.zaltenex.liveclass.view.landscape.title.TitleView;
import com.zaltenex.liveclass.view.landscape.whiteboardcontrol.WhiteboardControlPresenterL;
import com.zaltenex.liveclass.view.landscape.whiteboardcontrol.WhiteboardControlViewL;
import com.zaltenex.liveclass.view.landscape.whiteboardcontrol.WhiteboardThumbPresenter;
import com.zaltenex.liveclass.view.landscape.whiteboardcontrol.WhiteboardThumbView;
import com.zaltenex.liveclass.view.other.coupon.CouponPresenter;
import com.zaltenex.liveclass.view.other.coupon.CouponView;
import com.zaltenex.liveclass.view.other.failhandle.FailHandlePresenter;
import com.zaltenex.liveclass.view.other.failhandle.FailHandleView;
import com.zaltenex.liveclass.view.other.floataction.FloatActionPresenter;
import com.zaltenex.liveclass.view.other.floataction.FloatActionView;
import com.zaltenex.liveclass.view.other.goods.GoodsPresenter;
import com.zaltenex.liveclass.view.other.goods.GoodsView;
import com.zaltenex.liveclass.view.other.guide.GuidePresenter;
import com.zaltenex.liveclass.view.other.guide.GuideView;
import com.zaltenex.liveclass.view.other.portraitlayout.PortraitLayoutPresenter;
import com.zaltenex.liveclass.view.other.portraitlayout.PortraitLayoutView;
import com.zaltenex.liveclass.view.portrait.answercard.AnswerCardPresenterP;
import com.zaltenex.liveclass.view.portrait.answercard.AnswerCardViewP;
import com.zaltenex.liveclass.view.portrait.cameracontrol.CameraControlPresenter;
import com.zaltenex.liveclass.view.portrait.cameracontrol.CameraControlView;
import com.zaltenex.liveclass.view.portrait.consultation.ConsultationPresenter;
import com.zaltenex.liveclass.view.portrait.consultation.ConsultationView;
import com.zaltenex.liveclass.view.portrait.controlbar.ControlBarPresenter;
import com.zaltenex.liveclass.view.portrait.controlbar.ControlBarView;
import com.zaltenex.liveclass.view.portrait.discuss.DiscussPresenter;
import com.zaltenex.liveclass.view.portrait.discuss.DiscussView;
import com.zaltenex.liveclass.view.portrait.miccontrol.MicControlPresenter;
import com.zaltenex.liveclass.view.portrait.miccontrol.MicControlView;
import com.zaltenex.liveclass.view.portrait.notice.NoticePresenterP;
import com.zaltenex.liveclass.view.portrait.notice.NoticeViewP;
import com.zaltenex.liveclass.view.portrait.tabbar.TabBarPresenter;
import com.zaltenex.liveclass.view.portrait.tabbar.TabBarView;
import com.zaltenex.liveclass.view.portrait.textinput.TextInputPresenter;
import com.zaltenex.liveclass.view.portrait.textinput.TextInputView;
import com.zaltenex.liveclass.view.portrait.toolbar.ToolbarPresenter;
import com.zaltenex.liveclass.view.portrait.toolbar.ToolbarView;
import com.zaltenex.liveclass.view.portrait.whiteboardcontrol.WhiteboardControlPresenter;
import com.zaltenex.liveclass.view.portrait.whiteboardcontrol.WhiteboardControlView;
import com.zaltenex.liveclass.widget.CallbackFragment;
import com.zaltenex.liveclass.widget.CommonDialog;
import com.zaltenex.whiteboard.WhiteboardService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * The live class screen. It makes the services of the class and hands them out (IServiceGetter),
 * attaches the components, lays out every view with its presenter for both orientations, and
 * takes the user in: auth, then the YY login and the channel, then the classroom, answer-card,
 * whiteboard and IM services. The SDK callbacks nobody listens to directly are passed on as bus
 * events here.
 */
public class LiveClassActivity extends Activity implements IServiceGetter {

    /**
     * Tag for every CLog line written by this activity.
     */
    private static final String TAG = "LC:LiveClassActivity";

    /**
     * Read once in onCreate from the LiveClass singleton. Its token, ids and names feed auth, the
     * services and several presenters.
     */
    private LiveClassLauncher launcher;
    /**
     * The orientation currently applied. onCreate leaves it as Portrait or Landscape.
     * applyOrientation keeps it in step with Setting, Orientation and AppControl.
     */
    private ScreenOrientation orientation;

    /**
     * All services are created in createServices and stay null when onCreate ends early. onDestroy
     * uses a null yyService to detect that case.
     */
    private YYService yyService;
    private MediaService mediaService;
    private CourseService courseService;
    private SuiteService suiteService;
    private GrowthService growthService;
    private ChatService chatService;
    private IMService imService;
    private WhiteboardService whiteboardService;
    private AuthService authService;

    /**
     * Listeners are kept as fields so that onDestroy can remove the ones it detaches, as the same
     * instances that were added.
     */
    private AuthListener authListener;
    private YYListener yyListener;
    private YYHandler myInfoHandler;
    private SuiteListener suiteListener;
    private GrowthListener growthListener;
    private CourseListener courseListener;
    private MediaListener mediaListener;

    /** The class channel and the lesson's sub-channel, as the auth answer names them. */
    private long topSid;
    private long subSid;
    /** The teacher whose camera stream is announced as open, 0 while none is. */
    private long teacherCameraUid;

    /**
     * The components are passed into the presenters and views built later. That is why
     * attachComponents runs before any create*Views.
     */
    private HandUpComponent handUpComponent;
    private CameraComponent cameraComponent;
    private MicComponent micComponent;
    private AnswerCardComponent answerCardComponent;
    private NoticeComponent noticeComponent;
    private IMComponent imComponent;
    private PortraitPageComponent pageComponent;
    /**
     * Every attached component, in attach order. onDestroy destroys them in this order after the
     * presenters.
     */
    private List<IComponent> components = new ArrayList<>();

    /**
     * Holds every app view with its AppType. The slide presenters use it, and applyOrientation
     * tells it the orientation.
     */
    private AppControl appControl;
    /**
     * Every presenter passed through keep. onDestroy casts each one to RxPresenter or IPresenter
     * to destroy it, so anything added here must be one of the two.
     */
    private List<Object> presenters = new ArrayList<>();

    /**
     * applyOrientation shows either the portrait container or the landscape one. The portrait
     * popup container follows the portrait container.
     */
    private View portraitContainer;
    private View landscapeContainer;
    private View portraitPopupContainer;

    /**
     * Views kept as fields only so onDestroy can release each one. The fragment views are left to
     * the FragmentManager instead.
     */
    private CourseView courseView;
    private WhiteboardView whiteboardView;
    private DeskShareView deskShareView;
    private WebShareView webShareView;
    private TeacherCameraView teacherCameraView;
    private StudentCameraView studentCameraView;
    private PreviewView previewView;
    private SlideControlView slideControlView;
    private WhiteboardThumbView whiteboardThumbView;
    private ChatInputView chatInputView;
    private ConversationView conversationView;
    private ConsultationView consultationView;
    private TextInputView textInputView;
    private MicControlView micControlView;
    private NoticeViewP noticeViewP;
    private WhiteboardControlView whiteboardControlView;
    private CameraControlView cameraControlView;
    private AnswerCardViewP answerCardViewP;
    private GoodsView goodsView;
    private CouponView couponView;
    private FloatActionView floatActionViewL;
    private FloatActionView floatActionViewP;
    private PortraitLayoutView portraitLayoutView;
    private FailHandleView failHandleView;
    private GuideView guideView;

    /**
     * Presenters kept as fields because onBackPressed asks them to close their panels, and the
     * chat click handler opens the full chat through one of them.
     */
    private TitlePresenter titlePresenter;
    private QuickChatPresenter quickChatPresenter;
    private ChatInputPresenter chatInputPresenter;
    private ChatHistoryFullPresenter chatHistoryFullPresenter;
    private GuidePresenter guidePresenter;

    /**
     * Registered at the end of onCreate and unregistered in onDestroy.
     */
    private PayResultBroadcastReceiver payResultReceiver = new PayResultBroadcastReceiver();
    /**
     * Holds the activity's own bus subscriptions (see on), so onDestroy can end them all with one
     * call.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /** Set by JoinNewClassEvent: the lesson to enter once this class is released. */
    private Long newLessonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first even on the early-exit path, because finish() is only valid on
        // a created activity.
        super.onCreate(savedInstanceState);
        // Set before this activity starts, through LiveClass.setLauncher. A null value means
        // nothing was launched, or the process was recreated without a launch.
        launcher = LiveClass.INSTANCE.getLauncher();
        if (launcher == null) {
            CLog.w(TAG, "no launcher, nothing to show");
            // Returns before any service exists. onDestroy then sees yyService == null and skips
            // the teardown.
            finish();
            return;
        }

        // AppContext and the metrics are set before any view is built. The video-area height below
        // reads ViewLayout.videoHeight, which initMetrics fills.
        AppContext.setAppContext(this);
        ViewLayout.initMetrics(this);
        orientation = Setting.getScreenOrientation(this);
        // Any saved value other than Landscape, such as None, falls back to Portrait.
        if (orientation != ScreenOrientation.Landscape) {
            orientation = ScreenOrientation.Portrait;
        }
        Orientation.setOrientation(orientation);
        // The orientation is requested before setContentView so that the first layout pass already
        // uses it.
        setRequestedOrientation(toActivityOrientation(orientation));

        setContentView(R.layout.lc_activity_liveclass);
        portraitContainer = findViewById(R.id.lc_portrait_container);
        landscapeContainer = findViewById(R.id.lc_landscape_container);
        portraitPopupContainer = findViewById(R.id.lc_p_popup_container);
        View videoArea = findViewById(R.id.lc_p_video_area);
        ViewGroup.LayoutParams videoParams = videoArea.getLayoutParams();
        // The portrait video area takes the height worked out by ViewLayout.initMetrics, not the
        // height from the layout file.
        videoParams.height = ViewLayout.videoHeight;
        videoArea.setLayoutParams(videoParams);

        // The order matters. Presenters take services and components in their constructors, so
        // services come first, then components, then views. The bus subscriptions come after the
        // presenters they act on.
        createServices();
        attachComponents();
        createAppViews();
        createLandscapeViews();
        createPortraitViews();
        createCommonViews();
        subscribeActivityEvents();
        payResultReceiver.register(this);

        // This runs after every view exists, because it toggles the containers and calls
        // appControl. It also posts OnScreenOrientationChangedEvent, which reaches the presenters
        // subscribed to it at this point.
        applyOrientation(orientation);

        // Auth starts last, so every listener in the auth, YY login and channel chain is
        // registered before any answer can arrive.
        authService.auth(launcher.getToken(), launcher.getRoomId(), launcher.getCourseId(),
                launcher.getLessonId(), launcher.getUid());
    }

    // -----------------------------------------------------------------------
    // services

    @Override
    public Object getService(ServiceType serviceType) {
        // Components and presenters look services up here by type. Types not listed, including any
        // auth type, get null.
        switch (serviceType) {
            case YY:
                return yyService;
            case Chat:
                return chatService;
            case Media:
                return mediaService;
            case IM:
                return imService;
            case Suite:
                return suiteService;
            case Growth:
                return growthService;
            case Course:
                return courseService;
            case Whiteboard:
                return whiteboardService;
            default:
                return null;
        }
    }

    private void createServices() {
        // topSid starts as the launcher's room id and subSid as its lesson id. A successful auth
        // may replace either one.
        topSid = parseId(launcher.getRoomId());
        subSid = launcher.getLessonId();

        // The YY service comes first because media, course and chat are built on it: its media
        // service, its handler manager and the service itself.
        yyService = new YYService();
        yyService.init2(getApplicationContext(), launcher.getAppName(), launcher.getAppVersion(),
                Path.getYYSdkPath(getPackageName()));

        mediaService = new MediaService();
        mediaService.attachMediaVideo(yyService.getMediaService());

        // The title is the course the host app names.
        courseService = new CourseService();
        courseService.init(this, launcher, topSid, subSid, launcher.getAppName(), launcher.getCourseName(),
                launcher.getAppId(), yyService.getHandlerMgr());

        suiteService = new SuiteService();
        growthService = new GrowthService();
        chatService = new ChatService();
        chatService.init(yyService, courseService, launcher.getUserName());
        imService = new IMService();
        whiteboardService = new WhiteboardService();
        // The auth service is built with the AUTH_URL constant. onCreate calls auth() on it only
        // after all listeners below are added.
        authService = new AuthService(AuthService.AUTH_URL);

        authListener = new AuthListener() {
            @Override
            public void onAuthSuccess(String token, String sessionToken, String keyRoomId, String classId) {
                // Each id replaces the launcher's value only when it parses to a positive number.
                // For example, keyRoomId "  12345 " gives 12345, while "" or null gives 0 and
                // leaves topSid unchanged.
                long room = parseId(keyRoomId);
                long lesson = parseId(classId);
                if (room > 0) {
                    topSid = room;
                }
                if (lesson > 0) {
                    subSid = lesson;
                }
                // The account is the launcher's uid, so the channel knows the user by it.
                yyService.loginWithToken(String.valueOf(launcher.getUid()), launcher.getAppId(), token);
            }

            @Override
            public void onAuthError(int errorCode, String message, String uid, String html) {
                // FailHandlePresenter shows it.
            }
        };
        authService.addListener(authListener);

        // First link of the chain: a successful login joins the channel with the current
        // topSid/subSid, and a successful join runs enterClass. A failure at either step stops the
        // chain here and is left to other listeners.
        yyListener = new YYListenerImpl() {
            @Override
            public void onLoginResult(boolean success, int resCode, int udbRes, String msg) {
                if (success) {
                    yyService.joinChannel(topSid, subSid);
                }
            }

            @Override
            public void onJoinResult(boolean success, int resCode, String msg) {
                if (success) {
                    enterClass();
                }
            }
        };
        yyService.addListener(yyListener);

        // Created on the main looper, so onMyInfo runs on the main thread. It is removed from the
        // handler manager in onDestroy.
        myInfoHandler = new YYHandler(Looper.getMainLooper()) {
            @YYHandler.MessageHandler(message = 10011)
            public void onMyInfo(LoginEvent.ETMyInfo event) {
                // The value is narrowed to int, which is the type CourseService and
                // OnMyUidChangedEvent take.
                int uid = (int) event.uinfo.getIntVal(1);
                // CourseService keeps my uid.
                courseService.setMyUid(uid);
                RxBus.getDefault().post(new OnMyUidChangedEvent(uid));
            }
        };
        yyService.getHandlerMgr().add(myInfoHandler);

        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onLoginResult(int result) {
                // Only result 0 copies the suite's teacher uid into CourseService. Any other
                // result leaves it unchanged.
                if (result == 0) {
                    courseService.setTeacherUid(suiteService.getTeacherUid());
                }
            }

            @Override
            public void onClassStarted(int uid) {
                // The starting uid becomes the teacher before the event is posted. Subscribers
                // then find CourseService already updated.
                courseService.setTeacherUid(uid);
                RxBus.getDefault().post(new OnClassStateChangedEvent(ClassState.On));
                // The state event is posted before the camera check, so subscribers see the class
                // start or end before any OnTeacherCameraChangedEvent that follows it.
                updateTeacherCamera();
            }

            @Override
            public void onClassEnded(int uid) {
                RxBus.getDefault().post(new OnClassStateChangedEvent(ClassState.After));
                updateTeacherCamera();
            }

            @Override
            public void onClassroomBehaviorBegin(int behaviorType) {
                RxBus.getDefault().post(new OnClassroomBehaviorBegin(behaviorType));
            }

            @Override
            public void onClassroomBehaviorEnd(int behaviorType) {
                RxBus.getDefault().post(new OnClassroomBehaviorEnd(behaviorType));
            }

            @Override
            public void onPermissionChanged() {
                // The full permission map is read at the moment of the change and sent on, so
                // subscribers get the whole current set rather than only what changed.
                Map<Integer, Boolean> permissions = suiteService.getPermissions();
                RxBus.getDefault().post(new OnClassPermissionChangedEvent(permissions));
            }

            @Override
            public void onPlatformStudentChanged(List<Integer> uids) {
                RxBus.getDefault().post(new OnPlatformStudentChangedEvent(uids));
            }

            @Override
            public void onHandUpStudentChanged(List<Integer> uids) {
                RxBus.getDefault().post(new OnHandUpStudentChangedEvent(uids));
            }

            @Override
            public void onAppChanged(int appId) {
                // The id of the app now in use, passed on unchanged. AppId documents its values.
                RxBus.getDefault().post(new OnAppUsingEvent(appId));
            }
        };
        suiteService.addListener(suiteListener);

        growthListener = new GrowthListenerImpl() {
            @Override
            public void onUserInfo(User user) {
                RxBus.getDefault().post(new OnUserInfoEvent(user));
            }
        };
        growthService.addListener(growthListener);

        courseListener = new CourseListenerImpl() {
            @Override
            public void onOnlineCountChanged(int onlineCount) {
                RxBus.getDefault().post(new OnLineCountChangedEvent(onlineCount));
            }
        };
        courseService.addListener(courseListener);

        // Arrival and stop both re-check the teacher's stream from scratch. The callback arguments
        // are not used; updateTeacherCamera reads the current state itself.
        mediaListener = new MediaListenerImpl() {
            @Override
            public void onVideoStreamArrived(long s1, long s2, long sid, int appId, int uid) {
                updateTeacherCamera();
            }

            @Override
            public void onVideoStreamStopped(long s1, long s2) {
                updateTeacherCamera();
            }

            @Override
            public void onAudioVolumeChanged(int uid, int volume) {
                RxBus.getDefault().post(new OnUserAudioVolumeEvent(uid, volume));
            }
        };
        mediaService.addListener(mediaListener);
    }

    /**
     * In the channel: the channel's info and online count, then the class services as my uid.
     */
    private void enterClass() {
        // Runs only after a successful channel join, so the YY uid read next is the logged-in
        // user's.
        yyService.requestChannelInfo();
        int uid = yyService.getUid();
        String name = launcher.getUserName();
        // Suite, growth and whiteboard log in with the channel pair and the YY uid. IM instead
        // uses the launcher's user id with topSid alone.
        suiteService.login(topSid, subSid, uid, name);
        growthService.login(topSid, subSid, uid, name);
        whiteboardService.login(topSid, subSid, uid);
        imService.login(topSid, launcher.getUserId(), name);
    }

    /**
     * The teacher's camera is open while the channel carries a camera stream of the teacher.
     */
    private void updateTeacherCamera() {
        // The teacher uid comes from the suite service. 0 means no teacher is known yet, which
        // counts as no camera.
        int teacherUid = suiteService.getTeacherUid();
        long cameraUid = 0;
        if (teacherUid != 0 && mediaService.findStream(AppId.CAMERA, teacherUid) != null) {
            cameraUid = teacherUid;
        }
        // An event is posted only on a change. For example, teacher 1234 with a stream gives
        // cameraUid 1234, which differs from 0, so (1234, true) is posted. Further arrivals post
        // nothing. When the stream stops, 0 differs from 1234, so (1234, false) is posted.
        if (cameraUid != teacherCameraUid) {
            teacherCameraUid = cameraUid;
            RxBus.getDefault().post(new OnTeacherCameraChangedEvent(teacherUid, cameraUid != 0));
        }
    }

    private void attachComponents() {
        // Each component is attached to this activity, which is its IServiceGetter. The fields
        // keep the ones that presenters need, while WhiteboardComponent is only listed.
        handUpComponent = attach(new HandUpComponent());
        cameraComponent = attach(new CameraComponent());
        micComponent = attach(new MicComponent());
        answerCardComponent = attach(new AnswerCardComponent());
        attach(new WhiteboardComponent());
        noticeComponent = attach(new NoticeComponent());
        imComponent = attach(new IMComponent());
        pageComponent = attach(new PortraitPageComponent());
    }

    /**
     * Attaches the component and records it for onDestroy. It returns the component itself so it
     * can be assigned in one line.
     */
    private <C extends IComponent> C attach(C component) {
        component.attach(this);
        components.add(component);
        return component;
    }

    /**
     * Records the presenter for destruction in onDestroy and returns it unchanged, so it can wrap
     * a constructor call.
     */
    private <P> P keep(P presenter) {
        presenters.add(presenter);
        return presenter;
    }

    // -----------------------------------------------------------------------
    // views

    private void createAppViews() {
        // Every app view below is registered here with its AppType. The slide presenters and
        // applyOrientation then work through this control.
        appControl = new AppControl();
        ViewGroup appContainer = (ViewGroup) findViewById(R.id.lc_app_container);

        courseView = new CourseView(this);
        // The view takes the presenter keep returns, so each presenter is both attached and listed
        // for onDestroy.
        courseView.setPresenter(keep(new CoursePresenter(courseService, suiteService, whiteboardService)));
        addAppView(appContainer, AppType.Course, courseView);

        whiteboardView = new WhiteboardView(this);
        whiteboardView.setPresenter(keep(new WhiteboardPresenter(mediaService, suiteService, whiteboardService)));
        addAppView(appContainer, AppType.Other, whiteboardView);

        deskShareView = new DeskShareView(this);
        deskShareView.setPresenter(keep(new DeskSharePresenter(mediaService, suiteService)));
        addAppView(appContainer, AppType.Other, deskShareView);

        webShareView = new WebShareView(this);
        webShareView.setPresenter(keep(new WebSharePresenter(suiteService)));
        addAppView(appContainer, AppType.Other, webShareView);

        teacherCameraView = new TeacherCameraView(this);
        teacherCameraView.setAppType(AppType.Teacher);
        teacherCameraView.setPresenter(keep(new TeacherCameraPresenter(mediaService)));
        addAppView(appContainer, AppType.Teacher, teacherCameraView);

        studentCameraView = new StudentCameraView(this);
        studentCameraView.setAppType(AppType.Student);
        studentCameraView.setPresenter(keep(new StudentCameraPresenter(mediaService, courseService, growthService)));
        addAppView(appContainer, AppType.Student, studentCameraView);

        previewView = new PreviewView(this);
        previewView.setPresenter(keep(new PreviewPresenter(courseService, cameraComponent)));
        // The preview shares the Student type with the student camera view.
        addAppView(appContainer, AppType.Student, previewView);
    }

    private void addAppView(ViewGroup container, AppType type, AppView view) {
        // Each app view starts at zero width and height, so it takes no space until its layout
        // params are changed.
        container.addView(view, new FrameLayout.LayoutParams(0, 0));
        appControl.addView(type, view);
    }

    private void createLandscapeViews() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Fragment views get their presenter before their view is created.
        CallbackFragment titleFragment = new CallbackFragment();
        titleFragment.setLayoutResId(R.layout.lc_fragment_title);
        TitleView titleView = new TitleView(titleFragment);
        titlePresenter = keep(new TitlePresenter(courseService, suiteService));
        titleView.setPresenter(titlePresenter);
        IMStatusView imStatusView = new IMStatusView(titleFragment);
        imStatusView.setPresenter(keep(new IMStatusPresenter(imComponent)));
        ft.add(R.id.lc_l_title_container, titleFragment);

        CallbackFragment barFragment = new CallbackFragment();
        barFragment.setLayoutResId(R.layout.lc_fragment_bar);
        ActionBarView actionBarView = new ActionBarView(barFragment);
        actionBarView.setPresenter(keep(new ActionBarPresenter(mediaService, courseService, chatService,
                suiteService, handUpComponent, micComponent)));
        WhiteboardControlViewL whiteboardControlViewL = new WhiteboardControlViewL(barFragment);
        whiteboardControlViewL.setPresenter(keep(new WhiteboardControlPresenterL(whiteboardService, courseService)));
        ft.add(R.id.lc_l_bar_container, barFragment);

        SlideView slideView = new SlideView();
        slideView.setPresenter(keep(new SlidePresenter(appControl)));
        ft.add(R.id.lc_l_slide_container, slideView);

        // Views built on existing layout views are not fragments; they wrap a view found in the
        // activity layout.
        slideControlView = new SlideControlView(findViewById(R.id.lc_l_slide_control));
        slideControlView.setPresenter(keep(new SlideControlPresenter(appControl)));

        whiteboardThumbView = new WhiteboardThumbView(findViewById(R.id.lc_l_wb_thumb));
        whiteboardThumbView.setPresenter(keep(new WhiteboardThumbPresenter(whiteboardService)));

        ExerciseView exerciseView = new ExerciseView();
        exerciseView.setPresenter(keep(new ExercisePresenter(answerCardComponent, courseService)));
        ft.add(R.id.lc_l_exercise_container, exerciseView);

        NoticeView noticeView = new NoticeView();
        noticeView.setPresenter(keep(new NoticePresenter(noticeComponent)));
        ft.add(R.id.lc_l_notice_container, noticeView);

        ChatHistoryMinView chatHistoryMinView = new ChatHistoryMinView();
        chatHistoryMinView.setPresenter(keep(new ChatHistoryMinPresenter(this, chatService)));
        ft.add(R.id.lc_l_chat_min_container, chatHistoryMinView);

        // The full chat history is added hidden in the same transaction, so it never appears until
        // the small history is tapped.
        ChatHistoryFullView chatHistoryFullView = new ChatHistoryFullView();
        chatHistoryFullPresenter = keep(new ChatHistoryFullPresenter(chatService, courseService));
        chatHistoryFullView.setPresenter(chatHistoryFullPresenter);
        ft.add(R.id.lc_l_chat_full_container, chatHistoryFullView);
        // The full history opens from the small one.
        ft.hide(chatHistoryFullView);
        // The click goes on the container in the activity layout, which exists now. The fragment
        // views are only created after the asynchronous commit.
        findViewById(R.id.lc_l_chat_min_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatHistoryFullPresenter.showFullChat();
            }
        });

        QuickChatView quickChatView = new QuickChatView();
        quickChatPresenter = keep(new QuickChatPresenter(this, chatService));
        quickChatView.setPresenter(quickChatPresenter);
        ft.add(R.id.lc_l_quick_chat_container, quickChatView);

        // A single commit adds every landscape fragment. Its views are created later, on the main
        // thread.
        ft.commit();

        // The chat input and the IM conversation are plain views made after the commit. Their
        // presenters are still kept for onDestroy.
        chatInputView = new ChatInputView(this);
        chatInputPresenter = keep(new ChatInputPresenter(this, chatService));
        chatInputView.setPresenter(chatInputPresenter);

        conversationView = new ConversationView(this);
        // The conversation presenter gets the launcher, which the other landscape presenters do
        // not.
        conversationView.setPresenter(keep(new ConversationPresenter(imComponent, launcher)));
    }

    private void createPortraitViews() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        ToolbarView toolbarView = new ToolbarView();
        toolbarView.attachPresenter(keep(new ToolbarPresenter()));
        ft.add(R.id.lc_p_toolbar_container, toolbarView);

        TabBarView tabBarView = new TabBarView();
        tabBarView.setPresenter(keep(new TabBarPresenter(courseService, imComponent, pageComponent)));
        ft.add(R.id.lc_p_tabbar_container, tabBarView);

        // Discuss and consultation share the page container. Only discuss is visible at first.
        DiscussView discussView = new DiscussView();
        discussView.setPresenter(keep(new DiscussPresenter(courseService, chatService)));
        ft.add(R.id.lc_p_page_container, discussView);

        // The class opens on the discuss page.
        consultationView = new ConsultationView();
        consultationView.setPresenter(keep(new ConsultationPresenter(launcher, imComponent, pageComponent)));
        // The mask view is given to the consultation view before its fragment is added.
        consultationView.setMaskView(findViewById(R.id.lc_mask));
        ft.add(R.id.lc_p_page_container, consultationView);
        ft.hide(consultationView);

        ControlBarView controlBarView = new ControlBarView();
        controlBarView.setPresenter(keep(new ControlBarPresenter()));
        ft.add(R.id.lc_p_control_container, controlBarView);

        ft.commit();

        // Most portrait popups hang from the portrait anchor inside the portrait popup container.
        // The camera control gets both anchors and the shared container, so it can show in either
        // orientation.
        View portraitAnchor = findViewById(R.id.lc_p_popup_anchor);
        View landscapeAnchor = findViewById(R.id.lc_l_popup_anchor);
        ViewGroup popupContainer = (ViewGroup) findViewById(R.id.lc_p_popup_container);
        ViewGroup bothPopupContainer = (ViewGroup) findViewById(R.id.lc_popup_container);

        textInputView = new TextInputView(this);
        textInputView.attachPresenter(keep(new TextInputPresenter()));

        micControlView = new MicControlView(this, portraitAnchor, popupContainer);
        micControlView.attach(keep(new MicControlPresenter()));

        noticeViewP = new NoticeViewP(this, portraitAnchor, popupContainer);
        noticeViewP.attach(keep(new NoticePresenterP(noticeComponent)));

        whiteboardControlView = new WhiteboardControlView(this, portraitAnchor, popupContainer);
        whiteboardControlView.attachPresenter(keep(new WhiteboardControlPresenter()));

        cameraControlView = new CameraControlView(this, portraitAnchor, landscapeAnchor, bothPopupContainer);
        cameraControlView.setPresenter(keep(new CameraControlPresenter()));

        answerCardViewP = new AnswerCardViewP(this, portraitAnchor, popupContainer);
        answerCardViewP.setPresenter(keep(new AnswerCardPresenterP(answerCardComponent)));
    }

    private void createCommonViews() {
        // Goods and coupon popups share one container for web popups.
        ViewGroup webPopupContainer = (ViewGroup) findViewById(R.id.lc_web_popup_container);
        goodsView = new GoodsView(this, webPopupContainer);
        GoodsPresenter goodsPresenter = keep(new GoodsPresenter(suiteService, launcher));
        couponView = new CouponView(this, webPopupContainer);
        CouponPresenter couponPresenter = keep(new CouponPresenter(suiteService, launcher, courseService));
        // Each presenter asks the other one before it shows.
        goodsPresenter.setCouponPresenter(couponPresenter);
        couponPresenter.setGoodsPresenter(goodsPresenter);
        goodsView.attachPresenter(goodsPresenter);
        couponView.setPresenter(couponPresenter);

        // There is one float-action view per orientation, each with its own presenter over the
        // same suite service. Only the visible container's copy is seen.
        floatActionViewL = new FloatActionView(ScreenOrientation.Landscape, findViewById(R.id.lc_l_float_goods),
                findViewById(R.id.lc_l_float_coupon), (TextView) findViewById(R.id.lc_l_float_add_one));
        floatActionViewL.setPresenter(keep(new FloatActionPresenter(suiteService)));
        floatActionViewP = new FloatActionView(ScreenOrientation.Portrait, findViewById(R.id.lc_p_float_goods),
                findViewById(R.id.lc_p_float_coupon), (TextView) findViewById(R.id.lc_p_float_add_one));
        floatActionViewP.setPresenter(keep(new FloatActionPresenter(suiteService)));

        portraitLayoutView = new PortraitLayoutView(findViewById(R.id.lc_p_layout_background),
                findViewById(R.id.lc_p_layout_side));
        portraitLayoutView.setPresenter(keep(new PortraitLayoutPresenter()));

        failHandleView = new FailHandleView(this);
        // The fail-handle presenter gets the auth, YY and suite services, the three steps of
        // entering the class. Failures of these steps are left to it, as onAuthError is here.
        failHandleView.setPresenter(keep(new FailHandlePresenter(authService, yyService, suiteService)));

        guideView = new GuideView(this);
        // The guide presenter holds this activity. onBackPressed asks it whether a guide is
        // showing.
        guidePresenter = keep(new GuidePresenter(this));
        guideView.setPresenter(guidePresenter);
    }

    // -----------------------------------------------------------------------
    // events

    private <T> void on(Class<T> type, Action1<T> action) {
        // Only untagged events of the type reach the action. The action runs on the main thread
        // whatever thread posted, and the subscription goes into the set that onDestroy ends.
        subscriptions.add(RxBus.getDefault().toObservable(type)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(action));
    }

    private void subscribeActivityEvents() {
        on(ChangeScreenOrientationEvent.class, new Action1<ChangeScreenOrientationEvent>() {
            @Override
            public void call(ChangeScreenOrientationEvent event) {
                // The event is ignored if the orientation is already current, or if it is None.
                if (event.getOrientation() != orientation && event.getOrientation() != ScreenOrientation.None) {
                    applyOrientation(event.getOrientation());
                }
            }
        });
        on(QuitClassEvent.class, new Action1<QuitClassEvent>() {
            @Override
            public void call(QuitClassEvent event) {
                // Finishing leads to onDestroy, which does the teardown. No new lesson is set, so
                // nothing is relaunched.
                finish();
            }
        });
        on(ConfirmQuitClassEvent.class, new Action1<ConfirmQuitClassEvent>() {
            @Override
            public void call(ConfirmQuitClassEvent event) {
                // Used both by back presses and by views that post ConfirmQuitClassEvent. Both
                // paths show the same dialog.
                confirmQuit();
            }
        });
        on(ForceLoginEvent.class, new Action1<ForceLoginEvent>() {
            @Override
            public void call(ForceLoginEvent event) {
                // Rejoins the channel through the YY service's multi-kick join.
                yyService.joinChannelWithMultiKick();
            }
        });
        on(JoinNewClassEvent.class, new Action1<JoinNewClassEvent>() {
            @Override
            public void call(JoinNewClassEvent event) {
                // The new class starts once this one has let go of the SDK (onDestroy).
                newLessonId = event.getClassId();
                finish();
            }
        });
        on(LogoutIMEvent.class, new Action1<LogoutIMEvent>() {
            @Override
            public void call(LogoutIMEvent event) {
                // Logs out of IM only. The class and channel stay joined.
                imService.logout();
            }
        });
        on(OpenCourseCenterEvent.class, new Action1<OpenCourseCenterEvent>() {
            @Override
            public void call(OpenCourseCenterEvent event) {
                // The host app's courses are the screen under the class.
                finish();
            }
        });
    }

    private void confirmQuit() {
        // The confirm button posts QuitClassEvent instead of calling finish(), so every other
        // subscriber to it also hears of the quit. The cancel button has no listener.
        new CommonDialog.Builder(this)
                .setMessage("确定要退出课堂吗？")
                .setLeftButton(R.string.lc_common_cancel, null)
                .setRightButton(R.string.lc_common_ok, new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(CommonDialog dialog, int which) {
                        RxBus.getDefault().post(new QuitClassEvent());
                    }
                })
                .show();
    }

    private void applyOrientation(ScreenOrientation newOrientation) {
        // The field is updated first, so a second event with the same orientation is filtered out
        // by the check in the subscription.
        orientation = newOrientation;
        setRequestedOrientation(toActivityOrientation(newOrientation));
        // Saving the orientation makes the next onCreate open in it.
        Setting.setScreenOrientation(this, newOrientation);
        Orientation.setOrientation(newOrientation);
        appControl.setOrientation(newOrientation);
        boolean portrait = newOrientation == ScreenOrientation.Portrait;
        // The portrait container and portrait popups show together, and the landscape container
        // shows in every other case.
        portraitContainer.setVisibility(portrait ? View.VISIBLE : View.GONE);
        landscapeContainer.setVisibility(portrait ? View.GONE : View.VISIBLE);
        portraitPopupContainer.setVisibility(portrait ? View.VISIBLE : View.GONE);
        // Posted last, after the containers and AppControl are in the new state, so subscribers
        // can lay themselves out against them.
        RxBus.getDefault().post(new OnScreenOrientationChangedEvent(newOrientation));
    }

    /**
     * A channel id given as text; 0 when it is none.
     */
    private static long parseId(String text) {
        try {
            // Surrounding spaces are ignored. Any failure, such as null, empty text or a
            // non-number, is caught as a RuntimeException and gives 0.
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int toActivityOrientation(ScreenOrientation orientation) {
        // Landscape follows the sensor, so either landscape side works. Every other value locks to
        // portrait.
        return orientation == ScreenOrientation.Landscape
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // While a guide is showing, back does nothing here.
        if (guidePresenter.isViewShowingGuide()) {
            return;
        }
        // Short-circuit order: each press closes only the first open panel in this order and then
        // stops. The quit question comes only when none was open.
        if (quickChatPresenter.hidePanelIfVisible() || chatInputPresenter.hideInputIfVisible()
                || chatHistoryFullPresenter.hideFullChat()) {
            return;
        }
        // Goes through the bus and the subscription to confirmQuit, so it runs on a later
        // main-thread pass, not inside this call.
        RxBus.getDefault().post(new ConfirmQuitClassEvent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle events are posted after super, so subscribers act on an activity that has
        // already changed state.
        RxBus.getDefault().post(new OnLiveClassActivityEvent(ActivityEvent.RESUME));
    }

    @Override
    protected void onPause() {
        super.onPause();
        RxBus.getDefault().post(new OnLiveClassActivityEvent(ActivityEvent.PAUSE));
    }

    @Override
    protected void onStop() {
        super.onStop();
        RxBus.getDefault().post(new OnLiveClassActivityEvent(ActivityEvent.STOP));
    }

    // -----------------------------------------------------------------------
    // payment

    public void startWechatPay(String appId, String partnerId, String prepayId, String packageValue,
                               String nonceStr, String timestamp, String sign) {
        // The result is only logged. The outcome of the payment arrives later through
        // notifyPayResult.
        int result = onWeChatPay(appId, partnerId, prepayId, packageValue, nonceStr, timestamp, sign);
        // %d is filled with the result by CLog's String.format.
        CLog.i(TAG, "wechat pay started: %d", result);
    }

    /**
     * The host app pays with WeChat here and answers 0 when the payment started; the result comes
     * back through notifyPayResult. Without a host app nothing is paid.
     */
    public int onWeChatPay(String appId, String partnerId, String prepayId, String packageValue,
                           String nonceStr, String timestamp, String sign) {
        // Returns -1, meaning not started, unless the host app overrides it.
        return -1;
    }

    public void startAliPay(String orderInfo) {
        int result = onAlipayPay(orderInfo);
        CLog.i(TAG, "alipay started: %d", result);
    }

    /**
     * The host app pays with Alipay here, as onWeChatPay does with WeChat.
     */
    public int onAlipayPay(String orderInfo) {
        // Returns -1 unless overridden, as for WeChat.
        return -1;
    }

    public void notifyPayResult(PayResult payResult) {
        // The result is broadcast, so any presenter subscribed to OnPayResultEvent gets it.
        RxBus.getDefault().post(new OnPayResultEvent(payResult));
    }

    // -----------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first. The early-exit path from onCreate ends at the yyService
        // check below, since nothing else was built.
        super.onDestroy();
        if (yyService == null) {
            return;
        }
        // Bus subscriptions end first, so no quit, orientation or new-class event runs against a
        // half-released activity.
        subscriptions.unsubscribe();
        payResultReceiver.unregister(this);

        // Views are released before their presenters are destroyed. Each view type has its own
        // release method name.
        courseView.release();
        whiteboardView.release();
        deskShareView.release();
        webShareView.release();
        teacherCameraView.destroy();
        studentCameraView.destroy();
        previewView.onDestroyView();
        slideControlView.destroy();
        whiteboardThumbView.destroy();
        chatInputView.detachPresenter();
        conversationView.release();
        consultationView.release();
        textInputView.destroy();
        micControlView.destroy();
        noticeViewP.destroy();
        whiteboardControlView.destroy();
        cameraControlView.destroy();
        answerCardViewP.release();
        goodsView.onDestroy();
        couponView.onDestroy();
        floatActionViewL.detach();
        floatActionViewP.detach();
        portraitLayoutView.release();
        failHandleView.detach();
        guideView.destroy();

        // The cast picks RxPresenter's destroy where it applies. Any other presenter must be an
        // IPresenter, or the cast throws.
        for (Object presenter : presenters) {
            if (presenter instanceof RxPresenter) {
                ((RxPresenter) presenter).destroy();
            } else {
                ((IPresenter<?>) presenter).destroy();
            }
        }
        presenters.clear();
        for (IComponent component : components) {
            component.destroy();
        }
        components.clear();
        appControl.destroy();

        // Of the listeners added in createServices, only the suite and growth listeners and the
        // my-info handler are removed here.
        suiteService.removeListener(suiteListener);
        growthService.removeListener(growthListener);
        yyService.getHandlerMgr().remove(myInfoHandler);
        authService.release();
        // Class-level services log out and release before the channel is left, and the YY service
        // goes last because media, course and chat were built on it.
        suiteService.logout();
        growthService.logout();
        whiteboardService.logout();
        imService.logout();
        chatService.release();
        mediaService.detachMediaVideo();
        courseService.release();
        yyService.leaveChannel();
        yyService.logout();
        yyService.release();

        // Set only by JoinNewClassEvent. The launch comes after the YY service is released. It
        // uses the application context because this activity is gone, and it reuses the launcher
        // with only the lesson id changed.
        if (newLessonId != null) {
            launcher.setContext(getApplicationContext()).setLessonId(newLessonId).launch();
        }
    }
}
