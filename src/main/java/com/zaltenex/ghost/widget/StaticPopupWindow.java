/*
 * A full-size RelativeLayout overlay holding one content view placed once below an anchor.
 * setContentView adds the content hidden; showBelow makes it visible, applies the stored outside
 * colour and clickability to the overlay and positions it, and hide undoes all three. Unlike
 * DynamicPopupWindow, nothing repositions the content when it or the anchor later changes size or
 * place.
 */
package com.zaltenex.ghost.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltenex.ghost.utils.LayoutHelper;

public class StaticPopupWindow extends RelativeLayout {
    private View contentView;

    /**
     * Background and clickability of the overlay around the content while it is shown; the setters
     * apply a new value at once only if the content is visible.
     */
    private int outsideColor = 0;
    private boolean outsideClickable = false;

    public StaticPopupWindow(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        if (contentView != null) {
            clearContent();

            this.contentView = contentView;
            this.contentView.setVisibility(View.GONE);

            addView(this.contentView);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void clearContent() {
        if (contentView != null) {
            removeView(contentView);
            contentView = null;
        }
    }

    public void showBelow(View anchorView, int left, int offsetY) {
        if (this.contentView != null) {
            contentView.setVisibility(VISIBLE);
            setBackgroundColor(outsideColor);
            setClickable(outsideClickable);

            int[] location = new int[2];
            anchorView.getLocationInWindow(location);
            // left is used as given; top is the anchor's bottom edge in window coordinates plus
            // offsetY, e.g. anchor top 300, height 50 and offsetY 10 give 360.
            int top = location[1] + anchorView.getHeight() + offsetY;
            LayoutHelper.setPosition(contentView, top, left);
        }
    }

    public void hide() {
        if (this.contentView != null) {
            contentView.setVisibility(GONE);

            setBackgroundColor(0);
            setClickable(false);
        }
    }

    public boolean isShowing() {
        return (contentView != null && contentView.getVisibility() == VISIBLE);
    }

    public boolean isPresent() {
        return (contentView != null && (contentView.getVisibility() == VISIBLE || contentView.getVisibility() == INVISIBLE));
    }

    public void setOutSideColor(int outsideColor) {
        this.outsideColor = outsideColor;

        if (isShowing()) {
            setBackgroundColor(this.outsideColor);
        }
    }

    public void setOutSideClickAble(boolean outsideClickable) {
        this.outsideClickable = outsideClickable;

        if (isShowing()) {
            setClickable(outsideClickable);
        }
    }
}
