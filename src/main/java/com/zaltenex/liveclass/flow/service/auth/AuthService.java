/*
 * Posts the host app's token, room, course, lesson and uid as a form to the auth URL with OkHttp,
 * parses the JSON reply on OkHttp's callback thread, and re-posts each outcome to the main looper
 * for every registered listener. At most one request is tracked: auth cancels the call stored
 * before it, and release cancels it and empties the listeners. Non-2xx statuses, nonzero codes,
 * unparsable replies and failures that were not cancellations all end in onAuthError.
 */
package com.zaltenex.liveclass.flow.service.auth;

import android.os.Handler;
import android.os.Looper;

import com.zaltenex.ghost.network.http.BaseUrlInterceptor;
import com.zaltenex.liveclass.CLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Gets the live session of a class from the live server: the app's token and the room are
 * exchanged for the YY ticket, the session token and the channels (AuthListener). The answer is
 * JSON: {"code":0,"data":{"token":..,"session_token":..,"key_room_id":..,"class_id":..}}, or a
 * nonzero code with "msg", "uid" and, for 409 (account locked), "html".
 */
public class AuthService {

    public static final String AUTH_URL = "http://liveapi.example/live/auth";

    private static final String TAG = "LC:AuthService";

    private final String authUrl;
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new BaseUrlInterceptor()).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the main-thread
     * loop iterates over a snapshot.
     */
    private final CopyOnWriteArraySet<AuthListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * The latest request; auth replaces it and release clears it, each cancelling the one before.
     */
    private Call call;

    public AuthService(String authUrl) {
        this.authUrl = authUrl;
    }

    public void addListener(AuthListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AuthListener listener) {
        listeners.remove(listener);
    }

    /**
     * Asks for the session; a request still running is dropped. The listeners hear the result.
     */
    public void auth(String token, String roomId, long courseId, long lessonId, final long uid) {
        // Cancelling first means a failure of the superseded request is not reported, since its
        // onFailure sees isCanceled.
        if (call != null) {
            call.cancel();
        }
        // A null token or room goes out as an empty string; the ids go as decimal text, e.g.
        // lessonId 42 becomes "42".
        FormBody body = new FormBody.Builder()
                .add("token", token != null ? token : "")
                .add("room_id", roomId != null ? roomId : "")
                .add("course_id", String.valueOf(courseId))
                .add("lesson_id", String.valueOf(lessonId))
                .add("uid", String.valueOf(uid))
                .build();
        Request request = new Request.Builder().url(authUrl).post(body).build();
        CLog.i(TAG, "auth room %s lesson %d", roomId, lessonId);
        call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A cancel from auth or release also arrives here; skipping it keeps superseded
                // requests silent, while real failures report -1 with the exception text.
                if (!c.isCanceled()) {
                    notifyError(-1, "连接服务器失败: " + e.getMessage(), String.valueOf(uid), "");
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The finally closes the response on every path, including the early return for a
                // non-2xx status.
                try {
                    if (!response.isSuccessful()) {
                        notifyError(response.code(), response.message(), String.valueOf(uid), "");
                        return;
                    }
                    handleAnswer(response.body().string(), uid);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Drops a running request and the listeners.
     */
    public void release() {
        if (call != null) {
            call.cancel();
            call = null;
        }
        listeners.clear();
    }

    private void handleAnswer(String answer, long uid) {
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code defaults to -1, so such a reply counts as an error, not success.
            int code = json.optInt("code", -1);
            if (code == 0) {
                // A missing data object throws, landing in the catch with -1; missing fields
                // inside data become empty strings.
                JSONObject data = json.getJSONObject("data");
                notifySuccess(data.optString("token"), data.optString("session_token"),
                        data.optString("key_room_id"), data.optString("class_id"));
            } else {
                // The server's uid wins; without one, the uid the request was sent with is used.
                notifyError(code, json.optString("msg"), json.optString("uid", String.valueOf(uid)),
                        json.optString("html"));
            }
        } catch (JSONException e) {
            notifyError(-1, "服务器应答错误", String.valueOf(uid), "");
        }
    }

    private void notifySuccess(final String token, final String sessionToken, final String keyRoomId,
                               final String classId) {
        CLog.i(TAG, "auth success room %s class %s", keyRoomId, classId);
        // Listeners run on the main thread, not OkHttp's callback thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener listener : listeners) {
                    listener.onAuthSuccess(token, sessionToken, keyRoomId, classId);
                }
            }
        });
    }

    private void notifyError(final int code, final String message, final String uid, final String html) {
        CLog.w(TAG, "auth fail %d %s", code, message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AuthListener listener : listeners) {
                    listener.onAuthError(code, message, uid, html);
                }
            }
        });
    }
}
