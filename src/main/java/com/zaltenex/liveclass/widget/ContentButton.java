/*
 * Each button has one oval drawable. The constructor gives it a default colour but does not
 * install it, so no circle shows until the first setColor colours it and sets it as the
 * background.
 */
package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round button of an app window: an icon on a circle of the window's colour.
 */
public class ContentButton extends ImageView {

    private GradientDrawable circle = new GradientDrawable();

    public ContentButton(Context context) {
        this(context, null);
    }

    public ContentButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x80000000);
        // CENTER_INSIDE keeps the icon within the bounds and scales it down only when it is
        // larger.
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setColor(int color) {
        circle.setColor(color);
        setBackground(circle);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }
}
