/*
 * A WebView that ignores touch input until enabled and adds a scheme to bare addresses before
 * loading them.
 */
package com.zaltenex.ghost.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class WebViewExt extends WebView {

    private boolean touchAble = false;

    public WebViewExt(Context context) {
        super(context);
    }

    public WebViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewExt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the event unconsumed, so it passes on to the
        // parent views.
        if (touchAble) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        // 如果不是blank页面并且没有协议头的话，默认加上http协议
        String newUrl = url;
        if (!TextUtils.isEmpty(url)
                && !url.equals("about:blank")
                && !url.startsWith("http://")
                && !url.startsWith("https://")) {
            newUrl = "http://" + url;
        }
        super.loadUrl(newUrl);
    }
}
