package com.android.tiku.architect.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.tiku.architect.JobTestSupport;
import com.android.tiku.daoyou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the web pages: what they load, when they show the error page, when DNS helps. */
@RunWith(RobolectricTestRunner.class)
public class WebRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static BaseWebViewActivity page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(BaseWebViewActivity.class, intent).setup().get();
    }

    private static ShadowWebView web(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.wv));
    }

    /** Without a page, or offline, the error page shows and nothing loads; a browse screen without one closes. */
    @Test
    public void noPageOrNoNetworkShowsTheErrorPage() {
        BaseWebViewActivity noUrl = page(null);
        assertEquals(View.GONE, noUrl.findViewById(R.id.wv).getVisibility());
        assertEquals(View.VISIBLE, noUrl.findViewById(R.id.error_page).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        BaseWebViewActivity offline = page("http://mobile.example/qbox/news?id=1");
        assertNull(web(offline).getLastLoadedUrl());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.error_page).getVisibility());

        assertTrue(Robolectric.buildActivity(BrowseActivity.class).setup().get().isFinishing());
    }

    /** The token is added once, and only to a page address with a query. */
    @Test
    public void tokenIsAddedOnceAndOnlyToAQuery() {
        JobTestSupport.signedInUser(1807);
        String[] given = {"http://mobile.example/qbox/news?zaltenex_token=passport-1807",
                "http://www.official-site.example/app/download.html"};
        for (String url : given) {
            assertEquals(url, web(page(url)).getLastLoadedUrl());
        }
    }

    /** Only a failed host lookup or a timeout asks the DNS helper, and at most three times a page. */
    @Test
    public void dnsHelpsOnlyOnLookupOrTimeoutAndAtMostThreeTimes() {
        // a host name of its own: the helper keeps the hosts it resolved while the app lives
        String url = "http://LOCALHOST:8088/qbox/news?id=2";
        BaseWebViewActivity page = page(url);
        WebView view = (WebView) page.findViewById(R.id.wv);
        WebViewClient client = web(page).getWebViewClient();
        client.onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", url);
        assertEquals(url, web(page).getLastLoadedUrl());
        client.onPageStarted(view, url, null);
        for (int i = 0; i < 4; i++) {
            client.onReceivedError(view, WebViewClient.ERROR_TIMEOUT, "timeout", url);
            assertEquals(i < 3 ? "http://127.0.0.1:8088/qbox/news?id=2" : url, web(page).getLastLoadedUrl());
            view.loadUrl(url);
        }
    }
}
