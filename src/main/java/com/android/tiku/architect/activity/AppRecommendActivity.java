package com.android.tiku.architect.activity;

import com.android.tiku.architect.common.base.BaseWebViewActivity;

/**
 * The recommended apps' page (old home; extra "url"): the web screen on it.
 */
public class AppRecommendActivity extends BaseWebViewActivity {
}
