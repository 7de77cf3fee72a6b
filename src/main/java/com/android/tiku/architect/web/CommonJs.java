package com.android.tiku.architect.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.utils.AppRedirecter;
import com.android.tiku.architect.utils.LogUtils;

/**
 * What the app's web pages may ask of it, as window.tiku. Calls come on a WebView thread; each
 * only starts a screen. A page that asks for a login is reloaded with the login token once
 * LoginActivity reports LOGIN_SUCCESS.
 */
public class CommonJs {

    private Context context;

    public CommonJs(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void login() {
        context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Opens an app:// page, after a login if it needs one.
     */
    @JavascriptInterface
    public void redirect(String url) {
        LogUtils.d(this, "redirect " + url);
        AppRedirecter.redirect(context, url, "web");
    }

    /**
     * Opens url in the system browser.
     */
    @JavascriptInterface
    public void jumpBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
