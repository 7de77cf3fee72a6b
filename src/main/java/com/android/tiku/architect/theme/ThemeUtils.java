/*
 * Walks a view tree and lets each themable view restyle itself. It also does this for a dialog's
 * window, but only when the activity is non-null and BaseThemeConfig does not report the theme
 * disabled.
 */
package com.android.tiku.architect.theme;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

/**
 * Applies the theme to whole view trees.
 */
public class ThemeUtils {

    public static boolean isThemeEnable(Activity activity) {
        return activity != null && !BaseThemeConfig.getInstance().isThemeDisabled(activity);
    }

    /**
     * Lets every themable view under root apply the theme.
     */
    public static void applyTheme(View root) {
        // A view applies the theme only when it both implements IThemable and reports itself
        // enabled; a parent applies before its children.
        if (root instanceof IThemable && ((IThemable) root).isThemeEnable()) {
            ((IThemable) root).applyTheme();
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTheme(group.getChildAt(i));
            }
        }
    }

    public static void switchTheme(Activity activity, Dialog dialog) {
        if (dialog != null && dialog.getWindow() != null && isThemeEnable(activity)) {
            applyTheme(dialog.getWindow().getDecorView());
        }
    }
}
