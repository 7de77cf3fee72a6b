package com.zaltenex.liveclass;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.model.User;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.common.activity.TikuLiveActivity;
import com.medialib.video.MediaVideoMsg;
import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.IProtoMgr;
import com.yyproto.outlet.LoginRequest;
import com.yyproto.outlet.SDKParam;
import com.yyproto.outlet.SvcEvent;
import com.yyproto.outlet.SvcRequest;
import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.data.Setting;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the live-class job tests share: the replacement server, the signed-in user 2001 (小明), a
 * class channel of the test's own, the class started as the app starts it
 * (TikuLiveActivity.startLiveClass), and the main looper run until a condition holds.
 */
public class LiveClassRule extends ExternalResource {

    public static final int ME = 2001;
    private static final AtomicLong ROOMS = new AtomicLong(9500);

    public long room;
    public ApiServer server;
    private final List<ActivityController<TikuLiveActivity>> controllers = new ArrayList<>();
    private final List<Classmate> classmates = new ArrayList<>();
    private final List<Runnable> closers = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        room = ROOMS.incrementAndGet();
        server = ApiServer.start(0);
        System.setProperty("tiku.api.base", server.getBaseUrl());
        User user = new User();
        user.Id = ME;
        user.Name = "小明";
        user.Passport = "passport-" + ME;
        UserHelper.saveUser(RuntimeEnvironment.getApplication(), user);
    }

    @Override
    protected void after() {
        for (Classmate classmate : classmates) {
            classmate.leave();
        }
        for (Runnable closer : closers) {
            closer.run();
        }
        for (ActivityController<TikuLiveActivity> controller : controllers) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        System.clearProperty("tiku.api.base");
        server.stop();
    }

    /** Starts the class as the app does and runs it until the user is in the class. */
    public TikuLiveActivity start(ScreenOrientation orientation) {
        Application app = RuntimeEnvironment.getApplication();
        Setting.setScreenOrientation(app, orientation);
        TikuLiveActivity.startLiveClass(app, 5, 8, String.valueOf(room), "tiku", "1001", "app-token", 99, ME, "一建经济");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TikuLiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TikuLiveActivity> controller = Robolectric.buildActivity(TikuLiveActivity.class, intent);
        controllers.add(controller);
        TikuLiveActivity activity = controller.setup().get();
        // In the channel once the title counts the users in it.
        TextView title = activity.findViewById(R.id.class_name);
        waitFor(() -> title.getText().toString().matches(".*\\([1-9][0-9]*人\\).*"));
        return activity;
    }

    /**
     * Another terminal in the class channel (a classmate, or the teacher with uid 10000): it hears
     * the class chat and says what it is given, as the chat service's JSON.
     */
    public Classmate classmate(int uid, String name) {
        Classmate classmate = new Classmate(uid, name);
        classmates.add(classmate);
        return classmate;
    }

    public class Classmate {
        public final int uid;
        private final String name;
        public final IProtoMgr terminal = new IProtoMgr();
        private final YYHandlerMgr handlers = new YYHandlerMgr();
        /** The chat texts heard from the others, as "name: text". */
        public final List<String> heard = new ArrayList<>();
        /** The voice volumes of the user (ME) that reached this terminal. */
        public final List<Integer> voiceOfMe = new ArrayList<>();
        /** The states of the user's (ME) camera stream that reached this terminal: 1, 2 up, 3 ended. */
        public final List<Integer> cameraOfMe = new ArrayList<>();

        Classmate(int uid, String name) {
            this.uid = uid;
            this.name = name;
            terminal.init(RuntimeEnvironment.getApplication(), new SDKParam.AppInfo(), null);
            terminal.getLogin().sendRequest(new LoginRequest.LoginReqLogin(String.valueOf(uid), "pw"));
            terminal.getSess().join((int) room, 8, null, new byte[0]);
            terminal.getSvc().sendRequest(new SvcRequest.SvcSubscribeReq(new int[]{ChatService.SVC_TYPE_CHAT}));
            handlers.add(new YYHandler(Looper.getMainLooper()) {
                @MessageHandler(message = 1)
                public void onData(SvcEvent.ETSvcData data) {
                    try {
                        JSONObject json = new JSONObject(new String(data.mData, StandardCharsets.UTF_8));
                        if ("msg".equals(json.optString("cmd")) && json.optInt("uid") != Classmate.this.uid) {
                            heard.add(json.optString("name") + ": " + json.optString("text"));
                        }
                    } catch (JSONException e) {
                        throw new AssertionError(e);
                    }
                }
            });
            terminal.getSvc().watch(handlers);
            terminal.getMedia().addMsgHandler(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 204 && ((MediaVideoMsg.AudioVolumeInfo) msg.obj).a == ME) {
                        voiceOfMe.add(((MediaVideoMsg.AudioVolumeInfo) msg.obj).b);
                    } else if (msg.what == 102 && ((MediaVideoMsg.VideoStreamInfo) msg.obj).b >>> 32 == ME) {
                        cameraOfMe.add(((MediaVideoMsg.VideoStreamInfo) msg.obj).d);
                    }
                }
            });
            idle();
        }

        /** Says a chat message to the class as a student does. */
        public void says(String text) {
            send("{\"cmd\":\"msg\",\"uid\":" + uid + ",\"name\":\"" + name + "\",\"role\":\"25\",\"text\":\""
                    + text + "\"}");
        }

        /** Sends chat service data as it is (e.g. the teacher's chat settings). */
        public void send(String json) {
            terminal.getSvc().sendRequest(new SvcRequest.SvcDataReq(ChatService.SVC_TYPE_CHAT, (int) room, 8,
                    json.getBytes(StandardCharsets.UTF_8)));
            idle();
        }

        void leave() {
            terminal.getSvc().revoke(handlers);
            terminal.getSess().leave();
        }
    }

    /** Runs the closer after the test (e.g. another user's logout). */
    public void closeLater(Runnable closer) {
        closers.add(closer);
    }

    /** Leaves the class as the user does when the screen closes. */
    public void leave(TikuLiveActivity activity) {
        for (ActivityController<TikuLiveActivity> controller : controllers) {
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        idle();
    }

    /** The first view of the type under root, depth first, or null. */
    public static <T> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T> void collect(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock run on by the given time, running what falls due. */
    public static void pass(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * Lets the clock run on until the condition holds, for what counts the wall clock as well
     * (the portrait mic countdown): at most 10 s of it.
     */
    public static void passUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            pass(Duration.ofMillis(50));
        }
    }

    /** Runs the main looper until the condition holds (answers from the server come from another thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in 5 s");
    }
}
