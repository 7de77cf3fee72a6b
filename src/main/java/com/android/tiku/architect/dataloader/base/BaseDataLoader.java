package com.android.tiku.architect.dataloader.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.tiku.architect.model.User;
import com.android.tiku.architect.net.HttpUtils;
import com.android.tiku.architect.net.request.base.IEnvironment;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Common part of the data loaders: sends a request to the question-bank API with the app's
 * OkHttp client, tagged with the environment's tag (so HttpUtils.cancelByTag drops it), reads
 * the answer {"code":0,"msg":..,"data":..}, turns data into the model type, lets the loader save
 * it (on the network thread) and answers the handler on the main thread: the data; DATA_EMPTY
 * when data is missing or an empty list; DATA_FAIL for an error answer (nonzero code, HTTP error,
 * unreadable body); DATA_NO_NET when the server cannot be reached. A cancelled call answers
 * nothing.
 */
public abstract class BaseDataLoader {

    /** The question-bank API; the tiku.api.base setting points it elsewhere (BaseUrlInterceptor). */
    public static final String API_HOST = "http://api.tiku.example";

    private static final String TAG = "DataLoader";

    protected static final Gson GSON = new Gson();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Turns the answer's data into the result; may save it. Runs on the network thread.
     */
    protected interface Parser {
        Object parse(JsonElement data) throws Exception;
    }

    /** A parser that reads data as the given type. */
    protected static Parser as(final Type type) {
        return new Parser() {
            @Override
            public Object parse(JsonElement data) {
                return GSON.fromJson(data, type);
            }
        };
    }

    /** Parameters in the order given; null values are left out. */
    protected static Map<String, String> params(Object... nameValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            if (nameValues[i + 1] != null) {
                map.put(String.valueOf(nameValues[i]), String.valueOf(nameValues[i + 1]));
            }
        }
        return map;
    }

    /** The login token of the stored user, or "" when nobody is logged in. */
    protected static String token(Context context) {
        User user = context != null ? UserHelper.getUser(context) : null;
        return user != null && user.Passport != null ? user.Passport : "";
    }

    /** The id of the stored user, or 0. */
    protected static long uid(Context context) {
        User user = context != null ? UserHelper.getUser(context) : null;
        return user != null && user.Id != null ? user.Id : 0;
    }

    protected void get(String path, Map<String, String> query, IEnvironment env, IBaseLoadHandler handler,
                       Parser parser) {
        enqueue(buildGet(path, query, env), handler, parser);
    }

    protected void post(String path, Map<String, String> form, IEnvironment env, IBaseLoadHandler handler,
                        Parser parser) {
        enqueue(buildPost(path, form, env), handler, parser);
    }

    protected static Request buildGet(String path, Map<String, String> query, IEnvironment env) {
        HttpUrl.Builder url = HttpUrl.parse(API_HOST + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url.build()).tag(tagOf(env)).get().build();
    }

    protected static Request buildPost(String path, Map<String, String> form, IEnvironment env) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // A value the caller has not got (no user signed in: token null) is not sent.
                if (entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(API_HOST + path).tag(tagOf(env)).post(body.build()).build();
    }

    private static Object tagOf(IEnvironment env) {
        return env != null ? env.getEnvironmentTag() : null;
    }

    private void enqueue(final Request request, final IBaseLoadHandler handler, final Parser parser) {
        HttpUtils.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) {
                    return;
                }
                LogUtils.w(TAG, request.url() + " failed: " + e);
                fail(handler, DataFailType.DATA_NO_NET);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Object result;
                DataFailType failType = null;
                try {
                    JsonElement data = readData(response);
                    result = isEmpty(data) ? null : parser.parse(data);
                    if (isEmpty(result)) {
                        failType = DataFailType.DATA_EMPTY;
                    }
                } catch (Exception e) {
                    LogUtils.w(TAG, request.url() + " answered an error: " + e.getMessage());
                    result = null;
                    failType = DataFailType.DATA_FAIL;
                } finally {
                    response.close();
                }
                if (call.isCanceled()) {
                    return;
                }
                if (failType != null) {
                    fail(handler, failType);
                } else {
                    back(handler, result);
                }
            }
        });
    }

    /**
     * The answer's data element.
     *
     * @throws IOException on an HTTP error, an unreadable body or a nonzero code
     */
    private static JsonElement readData(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code());
        }
        JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
        int code = answer.has("code") ? answer.get("code").getAsInt() : -1;
        if (code != 0) {
            throw new IOException("code " + code + ": "
                    + (answer.has("msg") ? answer.get("msg").getAsString() : ""));
        }
        return answer.get("data");
    }

    private static boolean isEmpty(Object data) {
        if (data == null || data instanceof JsonElement && ((JsonElement) data).isJsonNull()) {
            return true;
        }
        if (data instanceof JsonElement && ((JsonElement) data).isJsonArray()) {
            return ((JsonElement) data).getAsJsonArray().size() == 0;
        }
        if (data instanceof Collection) {
            return ((Collection<?>) data).isEmpty();
        }
        if (data instanceof Map) {
            return ((Map<?, ?>) data).isEmpty();
        }
        return false;
    }

    private static void back(final IBaseLoadHandler handler, final Object data) {
        if (handler == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onDataBack(data);
            }
        });
    }

    private static void fail(final IBaseLoadHandler handler, final DataFailType failType) {
        if (handler == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onDataFail(failType);
            }
        });
    }
}
