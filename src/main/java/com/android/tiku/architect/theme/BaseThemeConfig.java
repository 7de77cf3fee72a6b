package com.android.tiku.architect.theme;

import android.content.Context;

/**
 * The theme configuration. The app has one theme, the default one, and it is always on.
 */
public class BaseThemeConfig {

    private static final BaseThemeConfig instance = new BaseThemeConfig();

    public static BaseThemeConfig getInstance() {
        return instance;
    }

    public boolean isThemeDisabled(Context context) {
        return false;
    }
}
