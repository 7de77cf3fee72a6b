package com.zaltenex.ghost.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Places a child by its top/left margins, for parents that lay children out from their top-left
 * corner (RelativeLayout without rules, FrameLayout without gravity).
 */
public class LayoutHelper {

    /**
     * Moves the view to (left, top) and sets its size. Note the order: height before width.
     */
    public static void setLayout(View view, int left, int top, int height, int width) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.width = width;
        params.height = height;
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    /**
     * Moves the view to (left, top), keeping its size.
     */
    public static void setPosition(View view, int top, int left) {
        ViewGroup.MarginLayoutParams params = marginParams(view);
        params.leftMargin = left;
        params.topMargin = top;
        view.setLayoutParams(params);
    }

    static ViewGroup.MarginLayoutParams marginParams(View view) {
        ViewGroup.LayoutParams current = view.getLayoutParams();
        if (current instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) current;
        }
        if (current != null) {
            return new ViewGroup.MarginLayoutParams(current);
        }
        return new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
