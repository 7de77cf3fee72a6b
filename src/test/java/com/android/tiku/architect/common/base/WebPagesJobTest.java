package com.android.tiku.architect.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.architect.activity.BannerDetailActivity;
import com.android.tiku.architect.activity.HomeActivityV3;
import com.android.tiku.architect.activity.LoginActivity;
import com.android.tiku.architect.utils.RedirectTestSupport;
import com.android.tiku.architect.utils.UserHelper;
import com.android.tiku.architect.web.CommonJs;
import com.android.tiku.daoyou.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's web pages: the lesson page of the live tab and the promotion page of a banner. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesJobTest {

    @Rule
    public JobTestSupport.ServerRule server = new JobTestSupport.ServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pagesGetTheTokenTheirScriptObjectsDnsFallbackAndClearedHistory() {
        RedirectTestSupport.account("13718000001", "secret8");
        HomeActivityV3 home = RedirectTestSupport.home();

        // Signed out, the lesson page opens as it is; its login script logs in, and the page comes
        // again with the user's token.
        Activity page = RedirectTestSupport.openLiveLesson(home);
        assertTrue(page instanceof BaseWebViewActivity);
        WebView webView = (WebView) page.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(webView);
        String lesson = "http://mobile.example/qbox/live/detail?lesson_id=75031";
        assertEquals(lesson, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("injectObject"));
        ((CommonJs) web.getJavascriptInterface("tiku")).login();
        Intent login = RedirectTestSupport.nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        RedirectTestSupport.logIn(login, "13718000001", "secret8");
        String token = UserHelper.getUserPassport(context);
        assertEquals(lesson + "&token=" + token + "&zaltenex_token=" + token, web.getLastLoadedUrl());

        // A host the system cannot look up is asked of the DNS helper; the page comes from the
        // address with the host named, and later pages of that host go to the address at once.
        String link = "http://localhost:8088/qbox/live/notes?lesson_id=75031";
        WebViewClient client = web.getWebViewClient();
        client.shouldOverrideUrlLoading(webView, link);
        assertEquals(link, web.getLastLoadedUrl());
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "host lookup", link);
        assertEquals("http://127.0.0.1:8088/qbox/live/notes?lesson_id=75031", web.getLastLoadedUrl());
        assertEquals("localhost", web.getLastAdditionalHttpHeaders().get("Host"));
        client.shouldOverrideUrlLoading(webView, "http://localhost:8088/qbox/live/more");
        assertEquals("http://127.0.0.1:8088/qbox/live/more", web.getLastLoadedUrl());

        // A page of another site gets no token at a later login; back from it to the first page
        // (the history keeps both), the title's arrow leaves.
        client.shouldOverrideUrlLoading(webView, "http://www.learning.example/help?id=1");
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.android.tiku.action.LOGIN_SUCCESS"));
        JobTestSupport.settle();
        assertEquals("http://www.learning.example/help?id=1", web.getLastLoadedUrl());
        web.pushEntryToHistory(lesson);
        web.pushEntryToHistory("http://www.learning.example/help?id=1");
        webView.goBack();
        page.findViewById(R.id.tv_arrow_title).performClick();
        assertTrue(page.isFinishing());

        // The banner's promotion page: its script object opens the browser; back goes back in the
        // page; the order and success pages clear the history behind them.
        RedirectTestSupport.shownBanner(home).performClick();
        BrowseActivity promotion = (BrowseActivity) JobTestSupport.launchNext(home);
        WebView browseView = promotion.getDataLoadHandler();
        ShadowWebView browse = shadowOf(browseView);
        assertEquals("http://mobile.example/qbox/active/promotion?id=2", browse.getLastLoadedUrl());
        ((BrowseActivity.CommonJSInterface) browse.getJavascriptInterface("android"))
                .jumpBrowser("http://www.official-site.example/");
        Intent browser = shadowOf(promotion).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.official-site.example/", browser.getDataString());
        browse.setCanGoBack(true);
        promotion.findViewById(R.id.title_back_view).performClick();
        assertEquals(1, browse.getGoBackInvocations());
        browse.getWebViewClient().onPageFinished(browseView, "http://mobile.example/qbox/active/promotion?id=2");
        assertFalse(browse.wasClearHistoryCalled());
        browse.getWebViewClient().onPageFinished(browseView, "http://mapp.example/qbox/android/order/index?id=2");
        assertTrue(browse.wasClearHistoryCalled());
        assertFalse(promotion.isFinishing());
        browse.setCanGoBack(false);
        promotion.findViewById(R.id.title_back_view).performClick();
        assertTrue(promotion.isFinishing());

        // Opened with no address, the page shows the error and its arrow still leaves.
        Activity blank = JobTestSupport.launch(BannerDetailActivity.createIntent(context, ""));
        blank.findViewById(R.id.tv_arrow_title).performClick();
        assertTrue(blank.isFinishing());
    }
}
