package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.utils.ChannelHelper;

/**
 * Enters the live class of the given channel (extra "extra_channel_params"): it runs
 * ChannelHelper, which loads the token, starts the live class and then closes this screen.
 */
public class TikuLiveActivityProxy extends BaseActivity {

    public static Intent buildIntent(Context context, ChannelHelper.ChannelParams params) {
        Intent intent = new Intent(context, TikuLiveActivityProxy.class);
        intent.putExtra("extra_channel_params", params);
        return intent;
    }

    public static Intent createIntent(Context context, ChannelHelper.ChannelParams params) {
        return buildIntent(context, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelHelper.ChannelParams params = getIntent().getParcelableExtra("extra_channel_params");
        if (params == null) {
            finish();
            return;
        }
        new ChannelHelper(this, params.mSid, params.mSsid, params.mCourseName, params.mLessonId).joinChannel(true);
    }
}
