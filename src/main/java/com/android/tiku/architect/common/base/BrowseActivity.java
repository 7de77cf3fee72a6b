/*
 * Shows a web page in an in-app WebView with a title bar, progress bar, error layout and share
 * menu. Callers build the launch intent through start or createIntent, which put the URL in the
 * extra_url extra. onCreate reads that URL and finishes at once if it is empty; otherwise it loads
 * it after setContentView has let WebActivity find the WebView. The WebActivity hooks then drive
 * each load: onPageStart clears hasLoadError, onReceivedError2 sets it and records whether the
 * failure was at the connection level, and onPageFinish decides whether to hide the error layout
 * or retry the URL. While connectionError is set, interceptRequest fetches http and https
 * resources itself, using the string returned by HQDns.a().a in place of the host.
 */
package com.android.tiku.architect.common.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tiku.architect.activity.RecommendCourseBrowseActivity;
import com.android.tiku.architect.activity.brushquestion.ShareMenuWindow;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.architect.utils.ShareHelper;
import com.android.tiku.daoyou.R;
import com.zaltenex.android.hqdns.HQDns;
import com.yy.android.educommon.log.YLog;

import de.greenrobot.event.EventBus;

import zaltenex.com.offlinecourse.LoadingLayout;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class BrowseActivity extends WebActivity {
    /**
     * Holds whether the most recent onReceivedError2 was a connect, host-lookup or I/O error.
     * While it is true, interceptRequest fetches resources itself. Only onReceivedError2 reassigns
     * it.
     */
    private boolean connectionError = false;

    /**
     * A non-empty title stays in the title bar, because onPageTitle and onPageFinish only use the
     * page's own title when pageTitle is empty.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = createIntent(context, url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * A URL that starts with the promotion path and its course_id query opens
     * RecommendCourseBrowseActivity, and any other URL opens this class. Both targets get the URL
     * under extra_url, which onCreate requires to be non-empty.
     */
    public static Intent createIntent(Context context, String url) {
        Intent intent;
        if (url.startsWith("http://app.example/qbox/active/promotion?course_id")) {
            intent = new Intent(context, RecommendCourseBrowseActivity.class);
        } else {
            intent = new Intent(context, BrowseActivity.class);
        }
        intent.putExtra("extra_url", url);
        return intent;
    }

    private View closeView;
    private View backView;
    private TextView titleView;
    private ProgressBar progressBar;
    private LoadingLayout loadingLayout;
    protected ShareHelper shareHelper;
    private BaseActivity.UIHandler uiHandler;
    /**
     * onReceivedError2 sets this and onPageStart clears it, so it describes only the current load.
     * onPageFinish keeps the error layout visible while it is true.
     */
    private boolean hasLoadError;


    protected ShareMenuWindow shareMenu;

    protected String shareTitle;
    protected String shareImageUrl;

    protected String shareUrl;
    protected String shareDesc;
    protected String pageTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("extra_url");
        pageTitle = getIntent().getStringExtra("title");
        // An empty URL ends the activity before EventBus registration or any view setup.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        EventBus.getDefault().register(this);
        // setContentView triggers WebActivity.onContentChanged, which finds the WebView, so
        // getDataLoadHandler returns null before this line.
        setContentView(R.layout.activity_browse);
        WebView webView = getDataLoadHandler();
        // Page scripts see this object as the global android, so a page can call
        // android.jumpBrowser(url).
        webView.addJavascriptInterface(new CommonJSInterface(), "android");

        backView = findViewById(R.id.title_back_view);
        closeView = findViewById(R.id.title_close_view);
        titleView = (TextView) findViewById(R.id.title_middle_view);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back walks the WebView history first and closes the activity only when there is
                // nothing to go back to. Pages whose history onPageFinish clears therefore close
                // on back.
                if (getDataLoadHandler().canGoBack()) {
                    getDataLoadHandler().goBack();
                } else {
                    finish();
                }
            }
        });
        shareTitle = getIntent().getStringExtra("extra_share_title");

        shareImageUrl = getIntent().getStringExtra("extra_share_image_url");
        shareUrl = getIntent().getStringExtra("extra_share_url");
        shareDesc = getIntent().getStringExtra("extra_share_desc");

        // Missing share extras fall back: shareUrl to the loaded URL, and shareDesc to shareTitle,
        // which may itself be null.
        if (TextUtils.isEmpty(shareUrl))
            shareUrl = url;

        if (TextUtils.isEmpty(shareDesc))
            shareDesc = shareTitle;

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        progressBar.setMax(100);

        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        loadingLayout.setState(2);
        loadingLayout.setVisibility(View.GONE);
        // Retry reloads the current page. onPageStart then clears hasLoadError, so the next
        // onPageFinish can hide this layout.
        loadingLayout.setLoadingLayoutListener(new LoadingLayout.OnLoadingLayoutListener() {
            @Override
            public void onRetry(LoadingLayout layout) {
                getDataLoadHandler().reload();
            }
        });

        webView.loadUrl(url);

        shareHelper = new ShareHelper(this);
        // Share work shows and hides the activity's loading indicator through showLoading2 and
        // hideLoading.
        shareHelper.setEventListener(new ShareHelper.EventListener() {

            @Override
            public void showLoading() {
                showLoading2();
            }

            @Override
            public void dismissLoading() {
                hideLoading();
            }


        });
        uiHandler = new BaseActivity.UIHandler(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onPageProgress(WebView view, int newProgress) {
        super.onPageProgress(view, newProgress);
        // The bar runs 10 points ahead of the reported progress, so 40 shows as 50. ProgressBar
        // clamps values above its max of 100, so 95 also shows as 100. The bar is hidden once
        // progress reaches 100 and shown for any other value.
        progressBar.setProgress(newProgress + 10);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPageTitle(WebView view, String title) {
        super.onPageTitle(view, title);
        // The title passed at launch wins; only when there is none does the page title fill the
        // title bar.
        if (TextUtils.isEmpty(pageTitle)) {
            titleView.setText(title);
        }
    }

    /**
     * Always returns true, so the WebView never follows a link on its own. .apk links are dropped.
     * tel links open the dialer with the number filled in. Every other URL is loaded into the same view.
     */
    @Override
    protected boolean shouldOverrideUrl(WebView view, String url) {
        Log.d("BrowseActivity", url);
        // .apk 链接不做处理
        if (!url.endsWith(".apk")) {
            // Any URL starting with tel, such as a tel: link, goes to the dialer. A failure to
            // start it is logged, not thrown.
            if(url.startsWith("tel")){
                try {
                    // 打开拨号界面并填入链接中的电话号码
                    Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(dialIntent);
                } catch (Exception e) {
                    YLog.error(this, "phone call error: %s ",url);
                }
            }else{
                view.loadUrl(url);
            }
        }
        return true;
    }

    @Override
    protected void onPageStart(WebView view, String url, Bitmap favicon) {
        // Each load starts with no error recorded. connectionError is left as it is, so
        // interception carries on across loads.
        hasLoadError = false;
    }

    @Override
    protected void onReceivedError2(WebView view, int errorCode, String description, String failingUrl) {
        // Every error replaces connectionError: only connect, host-lookup and I/O failures set it,
        // and any other code, such as ERROR_TIMEOUT, clears it.
        YLog.error(this, "webview error code is " + errorCode + " and fail url is " + failingUrl);
        // 网络问题
        connectionError = errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_IO;

        // 显示错误
        loadingLayout.setState(2);
        // The error layout appears in the same state set in onCreate, and its retry reloads the
        // page.
        loadingLayout.setVisibility(View.VISIBLE);
        hasLoadError = true;
    }

    @Override
    protected void onPageFinish(WebView view, String url) {
        if (!TextUtils.isEmpty(url)) {
            // A page title beginning with 错误 counts as a failed load. The URL is retried through
            // showKickOutDialog, and the return skips the title and error-layout updates below.
            if (!TextUtils.isEmpty(view.getTitle()) && view.getTitle().startsWith("错误")) {
                // 使用dns resolve重试
                showKickOutDialog(url);
                return;
            }
            // After a success or order page, history is cleared so back cannot return to the pages
            // before it; the back button then closes the activity.
            if (url.contains("android/page/success") || url.contains("android/order")) {
                view.clearHistory();
            }
        }
        if (TextUtils.isEmpty(pageTitle)) {
            titleView.setText(view.getTitle());
        }
        // The error layout stays up when onReceivedError2 fired during this load.
        if (!hasLoadError) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 页面标题为错误时，使用 dns 解析出的 IP 重新加载一次
     */
    private void showKickOutDialog(String title) {
        YLog.info(this, "retry with error title " + title);
        // The parameter holds the failing page URL, and only http and https URLs are retried.
        String scheme = Uri.parse(title).getScheme().trim();
        if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            try {
                URL url = new URL(title);
                String ip = HQDns.a().a(url.getHost());
                if (ip != null) {
                    YLog.info(this, "get IP: " + ip + " for host: " + url.getHost() + " from dns successfully!");
                    title = title.replaceFirst(url.getHost(), ip);
                    Map<String, String> additionalHttpHeaders = new HashMap<>();
                    additionalHttpHeaders.put("Host", url.getHost());
                    getDataLoadHandler().loadUrl(title, additionalHttpHeaders);
                }
            } catch (Exception e) {
                // Failures are only logged, and the current page stays shown.
                YLog.error(this, "reload error title with ip error " + e.getMessage());
            }
        }
    }


    /**
     * Receives CommonMessage events on the main thread through the registration made in onCreate;
     * the body ignores them.
     */
    public void onEventMainThread(CommonMessage commonMessage) {
    }

    @Override
    protected WebResourceResponse interceptRequest(WebView view, String urlString) {
        WebResourceResponse resourceResponse = null;
        // Returns null, so the WebView loads the resource itself, unless the last error was a
        // connection error and the URL has an http or https scheme.
        if (connectionError && !TextUtils.isEmpty(urlString) && Uri.parse(urlString).getScheme() != null) {
            String scheme = Uri.parse(urlString).getScheme().trim();
            if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
                try {
                    URL url = new URL(urlString);
                    // The connection to the original URL is kept when HQDns.a().a returns null.
                    // openConnection does not contact the server yet.
                    URLConnection connection = url.openConnection();
                    String ip = HQDns.a().a(url.getHost());
                    if (ip != null) {
                        YLog.info(this, "get IP: " + ip + " for host: " + url.getHost() + " from dns successfully!");
                        String ipUrl = urlString.replaceFirst(url.getHost(), ip);
                        connection = new URL(ipUrl).openConnection();
                        // The Host header keeps the original host name on the request sent to the
                        // substituted address.
                        connection.setRequestProperty("Host", url.getHost());
                    }
                    String mime;
                    // getContentType performs the request. An empty header falls back to guessing
                    // the type from the URL's file name.
                    String contentType = connection.getContentType();
                    if (TextUtils.isEmpty(contentType)) {
                        String extension;
                        String guessFileName = URLUtil.guessFileName(urlString, null, null);
                        YLog.debug(this, "guess file name: %s ", guessFileName);
                        // Everything after the last dot counts as the extension, so "a.min.js"
                        // gives "js".
                        int extIndex = guessFileName.lastIndexOf('.');
                        // A name with no dot, or only a leading dot, is passed whole to the MIME
                        // lookup, which may then return null.
                        if (extIndex > 0) {
                            extension = guessFileName.substring(extIndex + 1);
                        } else {
                            extension = guessFileName;
                        }
                        MimeTypeMap mtMap = MimeTypeMap.getSingleton();
                        mime = mtMap.getMimeTypeFromExtension(extension);
                    } else {
                        String[] parts = TextUtils.split(contentType, ";");
                        // Keeps only the media type, so text/html; charset=utf-8 gives text/html.
                        mime = (parts.length > 0) ? parts[0] : contentType;
                    }
                    // The encoding is always given as UTF-8, whatever the header says, and the
                    // WebView reads the body from the connection's stream.
                    resourceResponse = new WebResourceResponse(mime, "UTF-8", connection.getInputStream());
                } catch (IOException e) {
                    // An I/O failure leaves the result null, so the WebView falls back to its own
                    // loading.
                    e.printStackTrace();
                }
            }
        }

        return resourceResponse;
    }

    /**
     * Builds the share menu once and reuses it on later calls. Every item shares shareImageUrl
     * through shareHelper, and the 更多 entry stays hidden.
     */
    protected void getEnvironment() {
        if (shareMenu == null) {
            shareMenu = new ShareMenuWindow(this, new ShareMenuWindow.OnShareMenuSelectListener() {
                @Override
                public void onItemSelected(int itemId) {
                    switch (itemId) {
                        case R.id.share_wechat:
                            shareHelper.shareWechat(shareImageUrl);
                            break;
                        case R.id.share_friend_circle:
                            shareHelper.shareFriendCircle(shareImageUrl);
                            break;
                        case R.id.share_more:
                            shareHelper.shareMore(shareImageUrl);
                            break;
                    }
                }
            });
            shareMenu.setShowShareMore(false);
        }
        // The menu is shown anchored to root_view on every call, including the first.
        shareMenu.show(findViewById(R.id.root_view));
    }

    public class CommonJSInterface {
        @JavascriptInterface//供页面 JS 调用
        public void jumpBrowser(String url) {
            // Runs on the WebView's JavaScript bridge thread, not the main thread. An empty url is
            // ignored; any other url goes to ActUtils.toBrowerApp with this activity as context.
            if (TextUtils.isEmpty(url)) {
                return;
            }
            ActUtils.toBrowerApp(BrowseActivity.this, url);
        }
    }
}
