package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.tiku.architect.common.base.BaseWebViewActivity;

/**
 * 统一下载界面: live courses and papers are taken in the education app; this web page offers it
 * for download, under the title of what the user wanted to open.
 */
public class DownloadEduappActivity extends BaseWebViewActivity {

    private static final String DOWNLOAD_URL = "http://www.official-site.example/app/download.html";

    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, DownloadEduappActivity.class);
        intent.putExtra("url", DOWNLOAD_URL);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvMiddleTitle.setText(getIntent().getStringExtra("title"));
    }
}
