package com.android.tiku.architect.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * The distribution channel (app store) the app was built for, from the manifest's UMENG_CHANNEL
 * meta-data; statistics and feedback report it, and some channels hide features ("HW").
 */
public class ChannelUtils {
    public static final String CHANNEL_KEY = "UMENG_CHANNEL";
    public static final String DEFAULT_CHANNEL = "official";

    private static String sChannel;

    public static String getChannel(Context context) {
        if (sChannel == null) {
            String channel = Manifest.MetaData.getString(context, CHANNEL_KEY);
            sChannel = TextUtils.isEmpty(channel) ? DEFAULT_CHANNEL : channel;
        }
        return sChannel;
    }
}
