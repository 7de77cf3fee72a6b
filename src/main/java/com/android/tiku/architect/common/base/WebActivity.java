/*
 * Hosts a WebView and turns its client callbacks into protected hooks for subclasses to override;
 * by default these hooks do nothing, return null or return false. The view is found in
 * onContentChanged, which setContentView triggers. So the layout must contain a WebView with id
 * web_view, and getDataLoadHandler returns null before that and after onDestroy. onContentChanged
 * also installs the clients and settings. Page start, finish, error and URL-override callbacks go
 * to onPageStart, onPageFinish, onReceivedError2 and shouldOverrideUrl. Title and progress go to
 * onPageTitle and onPageProgress, and both interception overloads go to interceptRequest.
 */
package com.android.tiku.architect.common.base;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tiku.daoyou.R;
import com.yy.android.educommon.log.YLog;

/**
 * You need to use a Webview whose id attribute is  'R.id.web_view'
 */
public class WebActivity extends BaseActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * @return handler for loading data
     */
    public WebView getDataLoadHandler() {
        return webView;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        webView = (WebView) findViewById(R.id.web_view);
        if (webView == null) {
            // Fails fast when the layout lacks the WebView, since every hook and subclass call
            // relies on it.
            throw new RuntimeException("Your content must have a WebView whose id attribute is " +
                    "'R.id.web_view'");
        }
        // From API 21 the WebView calls the WebResourceRequest overload of shouldInterceptRequest,
        // so the subclass adds that overload and keeps every other callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setWebViewClient(new MyWebViewClientV21());
        } else {
            webView.setWebViewClient(new MyWebViewClient());
        }
        webView.setWebChromeClient(new MyWebChromeClient());
        // Remote debugging of page content is turned on only for debuggable builds on API 19 and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            YLog.debug(this, "Debug webview");
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // setDisplayZoomControls needs API 11. Pinch zoom stays on while the on-screen zoom
        // buttons are hidden.
        if (Build.VERSION.SDK_INT > 10) {
            settings.setDisplayZoomControls(false);
        }
        // JavaScript must be on for pages to reach objects such as the interface BrowseActivity
        // adds.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before destroy, then set to null, so later
        // getDataLoadHandler calls return null.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Returning null lets the WebView load the request normally, since both client overloads fall
     * back to the default in that case.
     */
    protected WebResourceResponse interceptRequest(WebView view, String url) {
        return null;
    }

    private class MyWebViewClientV21 extends MyWebViewClient {
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse resourceResponse = interceptRequest(view, request.getUrl().toString());
            return resourceResponse == null ? super.shouldInterceptRequest(view, request) : resourceResponse;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            onPageTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onPageProgress(view, newProgress);
        }
    }

    /**
     * Returning false lets the WebView load the URL itself.
     */
    protected boolean shouldOverrideUrl(WebView view, String url) {
        return false;
    }

    protected void onPageProgress(WebView view, int newProgress) {
    }

    protected void onPageTitle(WebView view, String title) {
    }

    protected void onPageFinish(WebView view, String url) {
    }

    protected void onPageStart(WebView view, String url, Bitmap favicon) {
    }

    protected void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return shouldOverrideUrl(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            /*ERROR_AUTHENTICATION 认证错误
            ERROR_BAD_URL URL 格式错误
            ERROR_CONNECT 连接错误
            ERROR_FAILED_SSL_HANDSHAKE SSL 握手失败
            ERROR_FILE 文件错误
            ERROR_FILE_NOT_FOUND 文件找不到
            ERROR_HOST_LOOKUP 域名/IP 地址查找错误
            ERROR_IO 读写操作失败
            ERROR_PROXY_AUTHENTICATION 用户校验错误
            ERROR_REDIRECT_LOOP 重定向次数过多错误
            ERROR_TIMEOUT 连接超时
            ERROR_TOO_MANY_REQUESTS 太多请求错误
            ERROR_UNKNOWN 未知错误
            ERROR_UNSUPPORTED_AUTH_SCHEME 不支持的认证协议*/
            onReceivedError2(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onPageStart(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            onPageFinish(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String urlString) {
            WebResourceResponse resourceResponse = interceptRequest(view, urlString);
            return resourceResponse == null ? super.shouldInterceptRequest(view, urlString) : resourceResponse;
        }

        /**
         * The default WebViewClient handling cancels the load, so a page with a certificate error
         * is not shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 认证错误交由系统默认处理
            super.onReceivedSslError(view, handler, error);
        }
    }

}
