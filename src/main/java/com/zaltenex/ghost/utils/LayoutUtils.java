package com.zaltenex.ghost.utils;

import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {

    /**
     * Sets the view's size and its top/left position inside its parent (see LayoutHelper).
     */
    public static void setViewLayout(View view, int width, int height, int top, int left) {
        ViewGroup.MarginLayoutParams params = LayoutHelper.marginParams(view);
        params.width = width;
        params.height = height;
        params.topMargin = top;
        params.leftMargin = left;
        view.setLayoutParams(params);
    }
}
