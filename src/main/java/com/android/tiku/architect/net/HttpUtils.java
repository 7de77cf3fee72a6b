package com.android.tiku.architect.net;

import android.app.Application;

import com.android.tiku.architect.net.callback.BaseStringCallback;
import com.android.tiku.architect.net.request.GetJsRequest;
import com.zaltenex.ghost.network.http.BaseUrlInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Holds the app's one OkHttpClient; all of the app's HTTP goes through it. The client carries
 * the re-login interceptor given to init and the BaseUrlInterceptor (the replacement-server
 * setting). Requests are tagged with their IEnvironment's tag and cancelled by it.
 */
public class HttpUtils {

    private static OkHttpClient client;

    public static synchronized void init(Application app, Interceptor reLoginInterceptor) {
        client = buildClient(reLoginInterceptor);
    }

    /**
     * The app's client; before init (no application yet) one without the re-login interceptor.
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = buildClient(null);
        }
        return client;
    }

    private static OkHttpClient buildClient(Interceptor reLoginInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
        if (reLoginInterceptor != null) {
            builder.addInterceptor(reLoginInterceptor);
        }
        builder.addInterceptor(new BaseUrlInterceptor());
        return builder.build();
    }

    /**
     * Sends the request on the client's worker threads; the callback gets the body as text.
     */
    public static Call execute(GetJsRequest request, BaseStringCallback callback) {
        Call call = getClient().newCall(request.build());
        call.enqueue(callback);
        return call;
    }

    /**
     * Cancels the waiting and the running calls of the client whose request tag equals tag.
     */
    public static void cancelByTag(OkHttpClient client, Object tag) {
        if (client == null || tag == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
