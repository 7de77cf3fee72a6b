/*
 * Android panel that shows a shared web page in the live-class app area, driven by the web-share
 * presenter through show, hide and showWebUrl. initView inflates the layout and wires three
 * children. One is a clickable display cover that asks to become the main display. The others are
 * an image holder and a WebViewExt that stays hidden until a non-empty address arrives. Slot,
 * orientation and showing changes from the AppView base all funnel into updateLayout, which picks
 * the button set. The close and right-show buttons toggle the cover.
 */
package com.zaltenex.liveclass.view.app.webshare;

import android.content.Context;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.WebViewExt;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.app.ChangeMainDisplayEvent;
import com.zaltenex.liveclass.view.app.AppHolder;
import com.zaltenex.liveclass.view.app.AppSlot;
import com.zaltenex.liveclass.view.app.AppType;
import com.zaltenex.liveclass.view.app.AppView;

public class WebShareView extends AppView implements WebShareContract.View {

    private WebShareContract.Presenter presenter;

    private AppHolder holder;
    private WebViewExt webView;

    private View displayView;

    public WebShareView(Context context) {
        super(context);
        setAppType(AppType.Other);

        setColor(getResources().getColor(R.color.lc_color_teacher));
        setIcon(R.drawable.lc_btn_content_web);
        setLeftButton(R.drawable.lc_app_action_mini);
        // Starts hidden; the presenter shows it once the suite reports the web-share app.
        hide();
    }

    @Override
    public void initView(Context context) {
        CLog.i("LC:WebShareView", "onCreateView");
        View v = LayoutInflater.from(context).inflate(R.layout.lc_app_webshare, this, true);

        displayView = v.findViewById(R.id.lc_app_webshare_display);
        // The cover posts ChangeMainDisplayEvent only while clickable; onAppSlotChanged turns that
        // off when this panel already sits in the main slot.
        displayView.setClickable(true);
        displayView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RxBus.getDefault().post(new ChangeMainDisplayEvent(getAppType()));
            }
        });

        holder = (AppHolder) v.findViewById(R.id.lc_app_webshare_holder);
        holder.showImage(R.drawable.lc_content_type_share_web);

        webView = (WebViewExt) v.findViewById(R.id.lc_app_webshare_web);
        WebSettings webSettings = webView.getSettings();
        //noinspection all
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //noinspection all
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //noinspection all
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed-content mode only exists from API 21, hence the version check; older devices
            // keep their default handling.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setBackgroundColor(Color.WHITE);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                // Cancelling the handler stops loading any page whose certificate fails
                // validation, so such a page stays blank.
                handler.cancel();
            }
        });
        webView.setBackgroundColor(Color.WHITE);
        // Touch is enabled here, but onAppSlotChanged later limits it to the main slot.
        webView.setTouchAble(true);
        // Stays hidden until showWebUrl receives a non-empty address.
        webView.setVisibility(GONE);
    }

    public void setPresenter(WebShareContract.Presenter presenter) {
        this.presenter = presenter;
        // Attaching immediately lets the presenter's next refresh reach this view; a null
        // presenter would throw here.
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        // Only detaches, so the presenter skips later updates; the presenter itself is not
        // released here.
        presenter.detachView();
    }

    @Override
    public void show() {
        // Also reveals the display cover, which an earlier close click may have hidden.
        show2();
        showDisplay();
        setShowing(true);
    }

    @Override
    public void hide() {
        hide2();
        setShowing(false);
    }

    @Override
    public void showWebUrl(String url) {
        // Null and empty both clear the page; for example, a share address of "" hides the WebView
        // instead of loading nothing.
        if (TextUtils.isEmpty(url)) {
            hideWebPage();
        } else {
            loadWebPage(url);
        }
    }

    private void loadWebPage(String url) {
        webView.setVisibility(VISIBLE);
        webView.loadUrl(url);
    }

    private void hideWebPage() {
        webView.setVisibility(GONE);
        // Loading about:blank drops the previous page, so it is not shown again when the WebView
        // next becomes visible.
        webView.loadUrl("about:blank");
    }

    @Override
    protected void onShowingChanged(boolean show) {
        updateLayout();
    }

    @Override
    protected void onScreenOrientationChanged(ScreenOrientation screenOrientation) {
        // updateLayout chooses buttons from the cover's old visibility; the cover is then made
        // visible again on every orientation change.
        updateLayout();
        showDisplay();
    }

    @Override
    protected void onAppSlotChanged(AppSlot appSlot) {
        // In the main slot the cover stops acting as a button and the page takes touches. In any
        // other slot it is the reverse, so a tap promotes the panel instead of scrolling the page.
        displayView.setClickable(appSlot != AppSlot.Main);
        webView.setTouchAble(appSlot == AppSlot.Main);
        updateLayout();
    }

    @Override
    protected void onCloseClicked() {
        // After close the cover is gone; onShowRightClicked brings it back with the same button
        // set updateLayout uses for a visible cover.
        updateButtons(false, false, true);
        hideDisplay();
    }

    @Override
    protected void onShowLeftClicked() {

    }

    @Override
    protected void onShowRightClicked() {
        updateButtons(true, false, false);
        showDisplay();
    }

    private void showDisplay() {
        displayView.setVisibility(VISIBLE);
    }

    private void hideDisplay() {
        displayView.setVisibility(GONE);
    }

    private boolean isDisplayVisible() {
        return displayView.getVisibility() == VISIBLE;
    }

    private void updateLayout() {
        // The main slot and landscape both clear all buttons. Only a side slot in portrait shows
        // one, chosen by cover visibility; for example, side slot, portrait and a hidden cover
        // give (false, false, true).
        if (getAppSlot() == AppSlot.Main) {
            updateButtons(false, false, false);
        } else {
            if (getScreenOrientation() == ScreenOrientation.Landscape) {
                updateButtons(false, false, false);
            } else {
                if (isDisplayVisible()) {
                    updateButtons(true, false, false);
                } else {
                    updateButtons(false, false, true);
                }
            }
        }
    }

}
