package com.android.tiku.architect.common.base;

import android.os.Bundle;

import com.android.tiku.architect.common.message.ThemeMessage;

import de.greenrobot.event.EventBus;

/**
 * A screen on the event bus: it gets the app's messages through its onEventMainThread methods
 * while it lives, and applies the theme again when the theme changes (as BaseFragment does).
 */
public abstract class BaseThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接收主题切换消息; applied at once, or on resume when paused
     */
    public void onEventMainThread(ThemeMessage themeMessage) {
        if (themeMessage.type == ThemeMessage.Type.CHANGETHEME) {
            applyThemeWhenResumed(false);
        }
    }
}
