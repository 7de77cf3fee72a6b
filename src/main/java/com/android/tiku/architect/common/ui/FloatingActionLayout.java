/*
 * Builds an image 72dp square anchored bottom-right, plus a 20dp close mark anchored top-right.
 * Tapping the mark hides the whole layout. Callers load the image and add click handling through
 * getFloatingView.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A floating advert in a screen corner: an image (getFloatingView) with a small close mark that
 * hides the whole layout.
 */
public class FloatingActionLayout extends FrameLayout {

    private ImageView floatingView;

    public FloatingActionLayout(Context context) {
        this(context, null);
    }

    public FloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        floatingView = new ImageView(context);
        floatingView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        floatingView.setAdjustViewBounds(true);
        // Converts dp to pixels; at density 3 the image is 216 px square.
        int size = (int) (72 * density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.RIGHT);
        lp.topMargin = (int) (10 * density);
        lp.rightMargin = (int) (10 * density);
        addView(floatingView, lp);

        TextView close = new TextView(context);
        // Unicode multiplication sign, used as the close glyph.
        close.setText("\u00d7");
        close.setTextSize(14);
        close.setTextColor(0xffffffff);
        close.setGravity(Gravity.CENTER);
        close.setBackgroundColor(0x80000000);
        int closeSize = (int) (20 * density);
        // Added after the image, so it is drawn above it.
        addView(close, new LayoutParams(closeSize, closeSize, Gravity.TOP | Gravity.RIGHT));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the whole layout, not just the image; nothing in this class shows it
                // again.
                setVisibility(GONE);
            }
        });
    }

    public View getFloatingView() {
        return floatingView;
    }
}
