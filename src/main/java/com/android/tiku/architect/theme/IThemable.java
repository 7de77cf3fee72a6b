package com.android.tiku.architect.theme;

/**
 * A screen or view that can apply the current theme to itself.
 */
public interface IThemable {

    boolean isThemeEnable();

    void applyTheme();
}
