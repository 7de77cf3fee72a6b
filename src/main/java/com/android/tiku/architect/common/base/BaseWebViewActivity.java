/*
 * Shows the page named by the intent's "url" extra in a WebView, adding the user's token to it, or
 * shows the error page when the device is offline or the url is empty. The first load, and each
 * link the page follows, goes through showKickOutDialog. When DnsManager already caches an IP for
 * the host, that call swaps the host for the IP and sends the original host in a Host header. A
 * load error with one of the listed codes on an http(s) URL makes handleLoadError retry with a
 * resolved IP, up to a per-page limit. A local login-success broadcast reloads the current page,
 * with the token added when its host matches the opened URL's host.
 */
package com.android.tiku.architect.common.base;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.alipay.PayWebActivity;
import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.architect.net.dns.DnsManager;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.architect.utils.Manifest;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.architect.web.CommonJs;
import com.android.tiku.daoyou.R;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class BaseWebViewActivity extends BaseActivity {
    @Bind(R.id.text_close)
    protected TextView closeBtn;
    @Bind(R.id.tv_arrow_title)
    protected TextView mTvArrowBack;
    @Bind(R.id.tv_middle_title)
    protected TextView mTvMiddleTitle;
    @Bind(R.id.btn_title_right)
    protected Button mBtnTitleRight;
    @Bind(R.id.progessbar)
    ProgressBar progressBar;
    @Bind(R.id.wv)
    protected WebView mWebView;
    @Bind(R.id.error_page)
    protected CryErrorPage mErrorPage;

    /**
     * Only these error codes lead to an IP retry; other codes are just logged.
     */
    private final Integer[] errorCodes = {-2, -8};

    /**
     * handleLoadError compares with a post-increment, so the counts 0, 1 and 2 pass and the fourth
     * error on the same page is ignored. That allows at most three retries.
     */
    private final int maxReloadCount = 2;
    private int reloadCount = 0;
    /**
     * Last URL seen starting. A different URL resets reloadCount, while the same URL keeps it, so
     * a retried load does not restart its budget.
     */
    private String lastPageUrl = "";
    /**
     * Last non-IP host seen in a failing URL, used as the host when the failing URL already
     * carries an IP.
     */
    private String lastHost = "";

    protected String url;
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.android.tiku.action.LOGIN_SUCCESS", intent.getAction())) {

                String localUrl = mWebView.getUrl();
                // Only a page of the host that this screen opened gets the user's token.
                if (localUrl != null && TextUtils.equals(Uri.parse(localUrl).getHost(), Uri.parse(url).getHost())) {
                    localUrl = appendLoginToken(localUrl);
                }
                // The current page reloads even when the token is not added, for example on
                // another host.
                mWebView.loadUrl(localUrl);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_web);
        ButterKnife.bind(this);

        IntentFilter intentFilter = new IntentFilter("com.android.tiku.action.LOGIN_SUCCESS");
        // Registered on the application context's manager and unregistered in onDestroy, and the
        // two calls have to stay paired.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(loginReceiver, intentFilter);


        url = getIntent().getStringExtra("url");
        // The token is added before the checks below. A null url stays null and so leads to the
        // error page.
        url = appendLoginToken(url);

        mTvMiddleTitle.setMaxEms(8);
        setupTitleListeners();

        boolean netConnected = NetUtils.isNetConnected(BaseWebViewActivity.this);
        // Returns before settings, clients and JavaScript interfaces are set up, so nothing is
        // loaded in this case.
        if (!netConnected || StringUtils.isEmpty(url)) {
            mWebView.setVisibility(View.GONE);
            // The isShown check keeps the error page from being shown twice.
            if (!mErrorPage.isShown()) {
                mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
            }
            return;
        }

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);//设置支持缩放
        settings.setJavaScriptEnabled(true);//设置是否支持javascript操作
        settings.setBuiltInZoomControls(false);//设置是否支持缩放按钮

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // An empty title keeps whatever title is already displayed.
                if (!TextUtils.isEmpty(title)) {
                    mTvMiddleTitle.setText(title);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!lastPageUrl.equals(url)) {
                    lastPageUrl = url;
                    reloadCount = 0;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links are loaded here through the overridable methods, which return true so the
                // WebView does not load the link itself.
                String[] urls = showKickOutDialog(url);
                boolean handled;
                if (urls == null) {
                    handled = loadUrlInView(view, url);
                } else {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Host", urls[1]);
                    handled = loadUrlWithHost(view, urls[0], headers);
                }

                return handled;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                handleLoadError(view, errorCode, failingUrl);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // On API 23 and later, the error code and URL are taken from the error and request
                // objects and go through the same retry path.
                handleLoadError(view, error.getErrorCode(), request.getUrl().toString());
            }
        });

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Back goes back in the page history when it can; returning false otherwise leaves
                // the key to the activity.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (i == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        // Gives page scripts the app id, label, version name and "android" under the name
        // injectObject, and gives them CommonJs under the name "tiku".
        PayWebActivity.AppInfo appInfo = new PayWebActivity.AppInfo(new Gson(),
                new PayWebActivity.PayAppInfo(Manifest.getStringAppId(this),
                        Manifest.getApplicationLabel(this),
                        Manifest.getVersionName(this),
                        "android"));
        mWebView.addJavascriptInterface(appInfo, "injectObject");

        mWebView.addJavascriptInterface(new CommonJs(getApplicationContext()), "tiku");

        // The first load is rewritten to a cached IP in the same way as a followed link.
        String[] urls = showKickOutDialog(url);
        if (urls == null) {
            mWebView.loadUrl(url);
        } else {
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Host", urls[1]);
            mWebView.loadUrl(urls[0], headers);
        }
    }

    protected void setupTitleListeners() {
        mTvArrowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow goes back in history first, while the close button below always
                // finishes.
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default behaviour when the WebView is not bound.
        if (mWebView == null) {
            super.onBackPressed();
            return;
        }

        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returning true marks the link as handled here; subclasses can override to change how it
     * loads.
     */
    protected boolean loadUrlInView(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    protected boolean loadUrlWithHost(WebView view, String url, HashMap<String, String> headers) {
        view.loadUrl(url, headers);
        return true;
    }

    /**
     * @return 已解析到IP时返回{替换为IP后的url, 原host}，否则返回null
     */
    private String[] showKickOutDialog(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        if (scheme == null ||
                !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return null;
        }

        // 是IP直接位置
        try {
            // A malformed URL throws MalformedURLException, an IOException, which is caught below
            // and turns into null.
            URL objUrl = new URL(url);
            String hostAddress;
            String host = objUrl.getHost();
            if (StringUtils.isIp(host)) {
                return null;
            } else if (StringUtils.isEmpty(DnsManager.getInstance().getHostCache().getIp(host))) {
                return null;
            } else if ((hostAddress = DnsManager.getInstance().getIpByHost(objUrl.getHost())) != null) {
                // replaceFirst replaces the first occurrence of the host, which is the one just
                // after the scheme.
                return new String[]{url.replaceFirst(objUrl.getHost(), hostAddress), host};
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        return null;
    }


    private void handleLoadError(WebView view, int errorCode, String failingUrl) {
        // Empty URLs, URLs without a scheme and non-http(s) URLs are ignored without using any
        // retry budget.
        if (StringUtils.isEmpty(failingUrl)) {
            return;
        }
        Uri uri = Uri.parse(failingUrl);
        String scheme = uri.getScheme();

        if (scheme == null) {
            return;
        }
        scheme = scheme.trim();
        if (!(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return;
        }

        // The count rises before the error code is checked, so errors that are only logged also
        // use up the budget.
        if (reloadCount++ > maxReloadCount) {
            return;
        }

        if (!Arrays.asList(errorCodes).contains(errorCode)) {
            LogUtils.i(BaseWebViewActivity.this, "load url:" + failingUrl + " error, error code is " + errorCode);
            return;
        }

        // 用解析出的IP替换host重新加载
        try {
            URL objUrl = new URL(failingUrl);
            objUrl.openConnection();
            String currentHost = objUrl.getHost();
            String dnsHost;

            // A URL that already carries an IP comes from an earlier retry, so the host remembered
            // then is used.
            if (StringUtils.isIp(currentHost)) {
                currentHost = lastHost;
            } else {
                lastHost = currentHost;
            }

            if (StringUtils.isEmpty(currentHost)) {
                LogUtils.i(BaseWebViewActivity.this, "未能从Url:" + failingUrl + "中找到host");
                return;
            } else if (StringUtils.isEmpty(dnsHost = DnsManager.getInstance().getIpByHost(currentHost))) {
                return;
            } else {
                String originHost = lastHost;
                // Recording the rewritten URL keeps onPageStarted from resetting reloadCount when
                // the retry starts.
                failingUrl = failingUrl.replaceFirst(currentHost, dnsHost);
                lastPageUrl = failingUrl;
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Host", originHost);
                view.loadUrl(failingUrl, headers);
                // Caching the IP lets showKickOutDialog rewrite later links to this host before
                // they load.
                DnsManager.getInstance().getHostCache().putIp(lastHost, dnsHost);
                LogUtils.i(BaseWebViewActivity.this, "reloading url " + failingUrl);
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(BaseWebViewActivity.this, "load url:" + failingUrl + " ioException, exception msg is (" + e.getMessage() + ")");

        }
    }

    private String appendLoginToken(String url) {
        String token = UserHelper.getUserPassport(getApplicationContext());
        if (url != null && url.startsWith("http") && (!url.contains("token") || !url.contains("zaltenex_token")) && url.contains("?")
                && !TextUtils.isEmpty(token)) {
            StringBuilder sb = new StringBuilder(url);
            sb.append("&token=").append(token);
            sb.append("&zaltenex_token=").append(token);
            url = sb.toString();
        }
        return url;
    }

    @Override
    protected void onDestroy() {
        // The receiver is removed before the WebView is destroyed, so a later login broadcast
        // cannot reach a destroyed view.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(loginReceiver);
        mWebView.destroy();

        super.onDestroy();
    }
}
