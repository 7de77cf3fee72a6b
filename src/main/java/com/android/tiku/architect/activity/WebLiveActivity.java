package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.common.base.BaseWebViewActivity;

/**
 * The live lessons' web page (old homes): the web screen on its url.
 */
public class WebLiveActivity extends BaseWebViewActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, WebLiveActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
