package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;

import com.android.tiku.architect.common.base.BaseWebViewActivity;

/**
 * A banner's page (an inside web link): the web screen on its url, with the user's token.
 */
public class BannerDetailActivity extends BaseWebViewActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, BannerDetailActivity.class);
        intent.putExtra("url", url);
        return intent;
    }
}
