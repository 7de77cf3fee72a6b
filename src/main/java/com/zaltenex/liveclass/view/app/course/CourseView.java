/*
 * Course app panel that shows a course page in a WebView that cannot be touched, over a display
 * area that is not clickable. The presenter decides the URL. showCourse makes the display visible
 * and loads that URL, while hideCourse hides the display and loads about:blank so the previous
 * page stops. setPresenter attaches at once, so the views bound in initView must exist before it
 * is called.
 */
package com.zaltenex.liveclass.view.app.course;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltenex.ghost.widget.WebViewExt;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;

public class CourseView extends AppView implements CourseContract.View {
    private CourseContract.Presenter presenter;

    private View display;
    private WebViewExt webView;

    public CourseView(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        setAppType(AppType.Course);

        CLog.info("LC:CourseView", "onCreateView");
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.lc_app_course, this, true);

        display = rootView.findViewById(R.id.lc_app_course_display);
        // Not clickable, so a tap on the course display does nothing, unlike the desk-share
        // display, which posts an event.
        display.setClickable(false);

        webView = (WebViewExt) rootView.findViewById(R.id.lc_app_course_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setBackgroundColor(Color.WHITE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so the page is left unloaded instead of
                // shown.
                handler.cancel();
            }
        });
        webView.setBackgroundColor(Color.BLACK);
        webView.setTouchAble(false);
    }

    @Override
    public void setPresenter(CourseContract.Presenter presenter) {
        this.presenter = presenter;
        // attachView may call showCourse right away, which needs webView and display to be set
        // already.
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        // After this, presenter callbacks no longer reach this view.
        presenter.detachView();
    }

    @Override
    public void showCourse(String url) {
        showDisplay();
        // showCourse and hideCourse both pass all three flags as false, so button state is the
        // same whether the page is shown or hidden.
        updateButtons(false, false, false);
        webView.loadUrl(url);
        setShowing(true);
    }

    @Override
    public void hideCourse() {
        hideDisplay();
        updateButtons(false, false, false);
        // Loading about:blank replaces the previous course page instead of leaving it running
        // while hidden.
        webView.loadUrl("about:blank");
        setShowing(false);
    }

    private void showDisplay() {
        display.setVisibility(VISIBLE);
    }

    private void hideDisplay() {
        display.setVisibility(GONE);
    }
}
