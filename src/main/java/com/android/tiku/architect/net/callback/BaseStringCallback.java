package com.android.tiku.architect.net.callback;

import android.os.Handler;
import android.os.Looper;

import com.android.tiku.architect.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Takes a response body as text. beforePostToUIThread gets it first on the worker thread (for
 * work such as storing it), then onStr on the main thread. A failed request (no connection, a
 * status other than 2xx, an unreadable body, beforePostToUIThread throwing) goes to onFail on the
 * main thread instead of onStr; a cancelled one is dropped silently.
 */
public abstract class BaseStringCallback implements Callback {

    /**
     * Worker thread, before onStr.
     */
    public void beforePostToUIThread(String s) {
    }

    /**
     * Main thread.
     */
    public abstract void onStr(String s);

    /**
     * Main thread; the default only logs.
     */
    public void onFail(Exception e) {
        LogUtils.e(this, "request failed", e);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!call.isCanceled()) {
            postFail(e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        final String s;
        try {
            if (!response.isSuccessful()) {
                postFail(new IOException("HTTP " + response.code() + " for " + call.request().url()));
                return;
            }
            ResponseBody body = response.body();
            s = body != null ? body.string() : "";
        } catch (IOException e) {
            if (!call.isCanceled()) {
                postFail(e);
            }
            return;
        } finally {
            response.close();
        }
        if (call.isCanceled()) {
            return;
        }
        try {
            beforePostToUIThread(s);
        } catch (RuntimeException e) {
            postFail(e);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onStr(s);
            }
        });
    }

    private void postFail(final Exception e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onFail(e);
            }
        });
    }
}
