// Stand-in for the whiteboard renderer's view: a FrameLayout holding the sub-views the whiteboard
// is drawn into. It draws nothing.
package com.zaltenex.glove;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class GloveView extends FrameLayout {

    public GloveView(Context context) {
        super(context);
    }

    public GloveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds a drawing area of width x height at (x, y).
     */
    public GloveSubView createSubView(int x, int y, int width, int height) {
        GloveSubView subView = new GloveSubView(getContext());
        LayoutParams params = new LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        addView(subView, params);
        return subView;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }
}
