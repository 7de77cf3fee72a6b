package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.tiku.daoyou.R;

/**
 * Plays one video: the "url" extra, titled with the "title" extra (ActUtils.toVideoPlayerAct, the
 * video analysis of a question).
 */
public class VideoPlayerActivity extends BaseVideoPlayer {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        setErrorInfo(R.mipmap.qr_icon_error, "没有找到视频");
        if (TextUtils.isEmpty(url)) {
            showErrorPage(true);
        } else {
            startVideo(url, title);
        }
    }
}
