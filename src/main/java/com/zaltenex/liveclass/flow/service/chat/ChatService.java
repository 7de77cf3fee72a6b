package com.zaltenex.liveclass.flow.service.chat;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Patterns;

import com.yy.mobile.YYHandler;
import com.yy.mobile.YYHandlerMgr;
import com.yyproto.outlet.SessEvent;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.flow.message.chat.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.yysdk.YYListener;
import com.zaltenex.liveclass.flow.service.yysdk.YYListenerImpl;
import com.zaltenex.liveclass.flow.service.yysdk.YYService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Public chat of the class. Messages travel as service data of type SVC_TYPE_CHAT in the class
 * channel (YYService.sendData / onServiceData), as JSON objects:
 * {"cmd":"msg","uid":..,"name":..,"role":..,"text":..} a message;
 * {"cmd":"ctrl","enabled":..,"interval":..,"length":..} the class chat settings (any subset);
 * {"cmd":"mute","uid":..,"muted":..} one user muted or unmuted;
 * {"cmd":"limit","uid":..,"code":..} a message of that user refused (code 8 or 12).
 * A text mute from the channel (session event 20041 with type 1) mutes me too.
 *
 * sendMessage answers 0 sent, 1 chat off for the class, 2 I am muted, 3 sent again within the
 * send interval, 4 longer than the length limit, 5 empty, 6 holds a link, 7 same as my last
 * message. Rules 3, 4, 6 and 7 apply to limited users (students) only.
 */
public class ChatService {

    public static final int SVC_TYPE_CHAT = 31;

    private static final String TAG = "LC:ChatService";
    private static final int DEFAULT_SEND_INTERVAL = 3;
    private static final int DEFAULT_MAX_LENGTH = 100;
    private static final int MAX_HISTORY = 500;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * This client joins the class as a student.
     */
    private static final String MY_ROLE = UserChatInfo.ROLE_STUDENT;

    private CopyOnWriteArraySet<ChatListener> listeners = new CopyOnWriteArraySet<>();
    private List<UserChatInfo> history = new ArrayList<>();

    private YYService yyService;
    private CourseService courseService;
    private YYListener yyListener;
    private YYHandlerMgr handlerMgr;
    private YYHandler handler;

    private String nickname = "";

    private boolean chatEnabled = true;
    private boolean myChatEnabled = true;
    private int sendInterval = DEFAULT_SEND_INTERVAL;
    private int maxLength = DEFAULT_MAX_LENGTH;

    private long lastSendTime = 0;
    private String lastSentText = null;

    /**
     * Starts listening to the class channel. nickname is my name as the others see it.
     */
    public void init(YYService yyService, CourseService courseService, String nickname) {
        this.yyService = yyService;
        this.courseService = courseService;
        this.nickname = nickname != null ? nickname : "";

        // Subscribed now and again after each successful join of the channel.
        yyService.subscribeServices(new int[]{SVC_TYPE_CHAT});
        yyListener = new YYListenerImpl() {
            @Override
            public void onJoinResult(boolean success, int resCode, String msg) {
                if (success) {
                    ChatService.this.yyService.subscribeServices(new int[]{SVC_TYPE_CHAT});
                }
            }

            @Override
            public void onServiceData(int svcType, byte[] data) {
                if (svcType == SVC_TYPE_CHAT && data != null) {
                    onChatData(new String(data, UTF8));
                }
            }
        };
        yyService.addListener(yyListener);

        handler = new YYHandler(Looper.getMainLooper()) {
            @YYHandler.MessageHandler(message = 20041)
            public void onDisableVoiceText(SessEvent.ETSessDisableVoiceText ev) {
                // Type 0 is the voice (MicComponent), type 1 the text chat.
                if (ev.mType == 1 && ev.mUid == getMyUid()) {
                    setMyChatEnabled(!ev.mDisable);
                }
            }
        };
        handlerMgr = yyService.getHandlerMgr();
        handlerMgr.add(handler);
    }

    public void release() {
        if (yyService != null) {
            yyService.removeListener(yyListener);
        }
        if (handlerMgr != null) {
            handlerMgr.remove(handler);
        }
        yyListener = null;
        handler = null;
        handlerMgr = null;
        listeners.clear();
    }

    public void addListener(ChatListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ChatListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same as addListener.
     */
    public void addChatListener(ChatListener listener) {
        addListener(listener);
    }

    public void removeChatListener(ChatListener listener) {
        removeListener(listener);
    }

    public int sendMessage(String message) {
        String text = message != null ? message.trim() : "";
        if (TextUtils.isEmpty(text)) {
            return 5;
        }
        if (!isChatEnabled()) {
            return 1;
        }
        if (!isMyChatEnabled()) {
            return 2;
        }
        long now = SystemClock.elapsedRealtime();
        if (isCurrentUserLimited()) {
            if (sendInterval > 0 && lastSendTime > 0 && now - lastSendTime < sendInterval * 1000L) {
                return 3;
            }
            if (maxLength > 0 && getTextLength(text) > maxLength) {
                return 4;
            }
            if (Patterns.WEB_URL.matcher(text).find()) {
                return 6;
            }
            if (text.equals(lastSentText)) {
                return 7;
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "msg");
            json.put("uid", getMyUid());
            json.put("name", nickname);
            json.put("role", MY_ROLE);
            json.put("text", text);
        } catch (JSONException e) {
            CLog.e(TAG, "build message fail: " + e.getMessage());
            return 5;
        }
        yyService.sendData(SVC_TYPE_CHAT, courseService.getSid(), courseService.getSsid(),
                json.toString().getBytes(UTF8));
        lastSendTime = now;
        lastSentText = text;

        // My own message shows at once; its echo from the channel is skipped.
        receive(buildInfo(getMyUid(), nickname, MY_ROLE, text));
        return 0;
    }

    /**
     * Length of the text as the length limit counts it: one per character, an emoji or other
     * character outside the basic plane included.
     */
    public int getTextLength(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length());
    }

    /**
     * The send interval that applies to me, in seconds; 0 when I am not limited.
     */
    public int getTimeLimit() {
        return isCurrentUserLimited() ? sendInterval : 0;
    }

    /**
     * The class send interval, in seconds.
     */
    public int getSendInterval() {
        return sendInterval;
    }

    /**
     * The length limit that applies to me; 0 when I am not limited.
     */
    public int getLengthLimit() {
        return isCurrentUserLimited() ? maxLength : 0;
    }

    /**
     * The class length limit, in characters.
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Chat is on for the class.
     */
    public boolean isChatEnabled() {
        return chatEnabled;
    }

    /**
     * I am not muted.
     */
    public boolean isMyChatEnabled() {
        return myChatEnabled;
    }

    /**
     * I may send: same as isMyChatEnabled; the class switch is isChatEnabled.
     */
    public boolean isChatAllowed() {
        return isMyChatEnabled();
    }

    /**
     * The interval and length limits apply to students, which this client is.
     */
    public boolean isCurrentUserLimited() {
        return UserChatInfo.ROLE_STUDENT.equals(MY_ROLE);
    }

    /**
     * Messages of this class so far, oldest first (a copy).
     */
    public List<UserChatInfo> getChatHistory() {
        return new ArrayList<>(history);
    }

    public List<UserChatInfo> getMessages() {
        return getChatHistory();
    }

    private long getMyUid() {
        return yyService != null ? yyService.getUid() : 0;
    }

    private void onChatData(String data) {
        try {
            JSONObject json = new JSONObject(data);
            String cmd = json.optString("cmd");
            if ("msg".equals(cmd)) {
                long uid = json.optLong("uid");
                if (uid != getMyUid()) {
                    receive(buildInfo(uid, json.optString("name"), json.optString("role"), json.optString("text")));
                }
            } else if ("ctrl".equals(cmd)) {
                if (json.has("enabled")) {
                    setChatEnabled(json.getBoolean("enabled"));
                }
                if (json.has("interval")) {
                    setSendInterval(json.getInt("interval"));
                }
                if (json.has("length")) {
                    setMaxLength(json.getInt("length"));
                }
            } else if ("mute".equals(cmd)) {
                if (json.optLong("uid") == getMyUid()) {
                    setMyChatEnabled(!json.optBoolean("muted"));
                }
            } else if ("limit".equals(cmd)) {
                if (json.optLong("uid") == getMyUid()) {
                    int code = json.optInt("code");
                    for (ChatListener listener : listeners) {
                        listener.onSpeakerChanged(code);
                    }
                }
            }
        } catch (JSONException e) {
            CLog.w(TAG, "bad chat data: " + e.getMessage());
        }
    }

    private UserChatInfo buildInfo(long uid, String name, String role, String text) {
        UserChatInfo info = new UserChatInfo();
        info.setType(UserChatInfo.TYPE_MESSAGE);
        info.setUid(uid);
        info.setName(name);
        info.setNickname(name);
        info.setRole(role);
        info.setContent(text);
        return info;
    }

    private void receive(UserChatInfo info) {
        history.add(info);
        if (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        for (ChatListener listener : listeners) {
            listener.onChatMessageReceived(info);
        }
        RxBus.getDefault().post(new OnNewMessageEvent(info));
    }

    private void setChatEnabled(boolean enabled) {
        if (chatEnabled != enabled) {
            chatEnabled = enabled;
            for (ChatListener listener : listeners) {
                listener.onChatEnabledChanged(enabled);
            }
        }
    }

    private void setMyChatEnabled(boolean enabled) {
        if (myChatEnabled != enabled) {
            myChatEnabled = enabled;
            for (ChatListener listener : listeners) {
                listener.onChatMuteChanged(enabled);
            }
        }
    }

    private void setSendInterval(int interval) {
        if (sendInterval != interval) {
            sendInterval = interval;
            for (ChatListener listener : listeners) {
                listener.onUserCountChanged(interval);
            }
        }
    }

    private void setMaxLength(int length) {
        if (maxLength != length) {
            maxLength = length;
            for (ChatListener listener : listeners) {
                listener.onMessageCountChanged(length);
            }
        }
    }
}
