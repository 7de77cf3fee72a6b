package com.android.tiku.architect.theme;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * Applies the current theme's colours and drawables to views. With the one default theme a
 * resource is applied as it is.
 */
public class ThemePlugin {

    private static final ThemePlugin instance = new ThemePlugin();

    public static ThemePlugin getInstance() {
        return instance;
    }

    public ThemePlugin applyBackgroundColor(View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
        return this;
    }

    public ThemePlugin setBackgroundResource(View view, int drawableRes) {
        if (view != null) {
            view.setBackgroundResource(drawableRes);
        }
        return this;
    }

    public ThemePlugin applyTextColor(TextView view, int colorRes) {
        if (view != null) {
            view.setTextColor(ContextCompat.getColorStateList(view.getContext(), colorRes));
        }
        return this;
    }
}
