/*
 * Wraps a popup whose content holds a WebView and makes JavaScript calls wait for the page.
 * pageLoaded and pendingUrls are reset whenever a new page or reload starts, and onPageFinished
 * sets the flag and replays queued URLs in order. Navigation requests are first offered to the
 * Callback, which can consume them, and subclasses use notifyCloseRequested to report a close.
 */
package com.zaltenex.liveclass.view.other.goods;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltenex.ghost.widget.DynamicPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载网页的弹出层
 */
public abstract class WebViewPopup extends DynamicPopupWindow {

    protected WebView webView;

    private boolean pageLoaded;
    private List<String> pendingUrls = new ArrayList<String>();

    private Callback callback;

    public WebViewPopup(Context context, int layoutId, int webViewId) {
        super(context);

        View contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        setContentView(contentView);

        webView = (WebView) contentView.findViewById(webViewId);
        // JavaScript must be on for the javascript: URLs that loadOrQueueUrl sends.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                pageLoaded = true;
                flushPendingUrls();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // A true from the callback consumes the request; otherwise default WebViewClient
                // handling applies.
                if (callback != null) {
                    if (callback.shouldIntercept(webView, url)) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }
        });
    }

    /**
     * 设置回调事件
     * @param callback 回调对象
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 需要关闭
     */
    protected void notifyCloseRequested() {
        if (callback != null) {
            callback.onClose();
        }
    }

    /**
     * 加载URL
     * @param url 网页URL
     */
    public synchronized void loadUrl(String url) {
        // Queued calls target the old page, so they are dropped rather than run on the new one.
        pageLoaded = false;
        pendingUrls.clear();
        webView.loadUrl(url);
    }

    /**
     * 重新加载页面
     */
    public synchronized void reloadPage() {
        pageLoaded = false;
        pendingUrls.clear();
        webView.reload();
    }

    /**
     * 加载或者加入请求列表
     * @param url 请求url
     */
    public synchronized void loadOrQueueUrl(String url) {
        // Empty or null URLs are ignored; before onPageFinished the URL waits in the queue.
        if (!TextUtils.isEmpty(url)) {
            if (pageLoaded) {
                webView.loadUrl(url);
            }
            else pendingUrls.add(url);
        }
    }

    /**
     * 执行所有等待的请求后清空列表
     */
    private synchronized void flushPendingUrls() {
        // Runs in insertion order, then empties the queue so nothing runs twice.
        for (String url : pendingUrls) {
            webView.loadUrl(url);
        }
        pendingUrls.clear();
    }

    public interface Callback {
        boolean shouldIntercept(WebView webView, String url);

        void onClose();
    }
}
