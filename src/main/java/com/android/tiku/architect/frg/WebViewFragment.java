package com.android.tiku.architect.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.tiku.architect.common.base.ScrollLayoutViewPagerFragment;

/**
 * A page of HTML (argument "content") in a WebView, as a tab of a scrollable header page.
 */
public class WebViewFragment extends ScrollLayoutViewPagerFragment {

    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        String content = getArguments() == null ? null : getArguments().getString("content");
        webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "UTF-8", null);
        return webView;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return webView != null && webView.canScrollVertically(direction);
    }

    /** Goes on with the fling the header layout could not use up. */
    @Override
    public void onFlingOver(int y, long duration) {
        if (webView != null) {
            webView.scrollBy(0, y);
        }
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
