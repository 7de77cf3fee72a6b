// Stand-in for the Xiaomi push SDK's logger setting: keeps the logger and tells it so.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static LoggerInterface logger;

    public static void setLogger(Context context, LoggerInterface loggerInterface) {
        logger = loggerInterface;
        logger.a("push logger set for " + context.getPackageName());
    }
}
