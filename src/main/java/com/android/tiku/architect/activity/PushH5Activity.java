/*
 * Web page screen opened from a push: creation records push-open events with three analytics
 * helpers. Each new intent's "url" extra is shown in the inherited WebView when the network is up
 * and the URL passes a basic check. Without a network, the WebView is hidden and the no-network
 * error page is shown instead, unless that page is already visible.
 */
package com.android.tiku.architect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.tiku.architect.common.base.BaseWebViewActivity;
import com.android.tiku.architect.utils.GlobalUtils;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.architect.utils.StringUtils;
import com.android.tiku.architect.utils.ToastUtils;
import com.android.tiku.architect.utils.connetion.NetUtils;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

public class PushH5Activity extends BaseWebViewActivity {
    @Override
    protected boolean loadUrlInView(WebView view, String url) {
        return super.loadUrlInView(view, url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        if (NetUtils.isNetConnected(this)) {
            // An invalid URL finishes the activity inside the check itself, so nothing further is
            // done here.
            if (showKickOutDialog(url)){
                mErrorPage.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(url);
            }
        }else {
            mWebView.setVisibility(View.GONE);
            // check whether the error page is already shown
            if (!mErrorPage.isShown()) {
                // show error page
                mErrorPage.setErrorDest(getResources().getString(R.string.common_no_net)).show(true);
            }
        }
    }
    /**
     * 验证URL是否合法
     */
    private boolean showKickOutDialog(String Url) {
        boolean isLegalUrl = true;
        if(StringUtils.isEmpty(Url) || !Url.startsWith("http")){
            isLegalUrl = false;
            ToastUtils.showLong(getApplicationContext(),"无法打开该页面");
            finish();
        }
        return isLegalUrl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //统计push打开量
        GlobalUtils.onEventProxy(this,"Push");
        MobclickAgent.onEvent(getApplicationContext(), "Push_awaken");
        HiidoUtil.onEvent(getApplicationContext(), "Push_awaken");  //Push唤醒

    }
}
