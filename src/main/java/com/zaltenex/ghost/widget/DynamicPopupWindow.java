/*
 * A full-size RelativeLayout overlay that places one content view relative to an anchor view and
 * keeps it placed as the content's size changes. setContentView adds the content hidden and
 * attaches a pre-draw listener; showCentered or showCenterHorizontal records the anchor, offsets
 * and gravity and makes the content invisible, and positioning happens at once if a size is
 * already known, otherwise on the first pre-draw that reports a new size. The overlay's own
 * background colour and clickability stand for the area outside the content; show applies them and
 * hide resets them.
 */
package com.zaltenex.ghost.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zaltenex.ghost.utils.LayoutHelper;

public class DynamicPopupWindow extends RelativeLayout {

    /**
     * Last measured content size; -1 means not yet measured, so the first pre-draw always differs
     * and triggers positioning.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    private View contentView;
    private View anchorView;
    private int offsetX;
    private int offsetY;
    private boolean showAbove = false;
    private int gravity = Gravity.LEFT;

    private int outsideColor = 0;
    private boolean outsideClickable = false;

    public DynamicPopupWindow(Context context) {
        super(context);
    }

    public void setContentView(View contentView) {
        if (contentView != null) {
            // Removes any previous content and its listener first, so only one content view and
            // one listener are attached at a time.
            clearContent();

            this.contentView = contentView;
            this.contentView.setVisibility(View.GONE);
            this.contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

            addView(this.contentView);
        }
    }

    public View getContentView() {
        return contentView;
    }

    public void clearContent() {
        if (contentView != null) {
            contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            removeView(contentView);
            contentView = null;
            anchorView = null;
            lastWidth = -1;
            lastHeight = -1;
        }
    }

    public void showCenterHorizontal(View anchorView, int offsetX, int offsetY) {
        if (this.contentView != null) {
            // Invisible rather than visible so the content is laid out and measured but not drawn
            // at a stale position; positionContent makes it visible once placed.
            contentView.setVisibility(INVISIBLE);

            setBackgroundColor(0);
            setClickable(false);

            this.anchorView = anchorView;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            showAbove = false;
            gravity = Gravity.CENTER_HORIZONTAL;

            if (lastWidth > 0 && lastHeight > 0) {
                positionContent(lastWidth, lastHeight);
            }
        }
    }

    public void showCentered(View anchorView, int offsetX, int offsetY) {
        if (this.contentView != null) {
            contentView.setVisibility(INVISIBLE);

            setBackgroundColor(0);
            setClickable(false);

            this.anchorView = anchorView;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            showAbove = false;
            gravity = Gravity.CENTER;

            if (lastWidth > 0 && lastHeight > 0) {
                positionContent(lastWidth, lastHeight);
            }
        }
    }

    public void show() {
        if (this.contentView != null) {
            contentView.setVisibility(VISIBLE);

            setBackgroundColor(outsideColor);
            // The content is already visible at this point, so this call also applies the stored
            // clickability to the overlay.
            setOutSideClickAble(outsideClickable);
        }
    }

    public void showAt(int width, int height, final int x, final int y) {
        if (contentView != null) {
            contentView.setVisibility(VISIBLE);
            LayoutHelper.setLayout(contentView, x, y, height, width);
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
        // True while positioning is still pending (INVISIBLE) as well as while shown; only GONE
        // counts as absent.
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

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            if (contentView != null) {
                updateLayout(contentView.getWidth(), contentView.getHeight());
            }

            // Returning true lets the frame draw; sizes are compared on every pre-draw but only a
            // change repositions.
            return true;
        }
    };

    private void updateLayout(final int width, final int height) {
        if (this.lastWidth != width || this.lastHeight != height) {
            this.lastWidth = width;
            this.lastHeight = height;

            positionContent(lastWidth, lastHeight);
        }
    }

    private void positionContent(int width, int height) {
        if (contentView != null && anchorView != null) {
            contentView.setVisibility(VISIBLE);
            int[] location = new int[2];
            // Reads the anchor position in window coordinates at the moment of each reposition.
            anchorView.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];

            int offsetW = 0;
            if (gravity == Gravity.CENTER || gravity == Gravity.CENTER_HORIZONTAL) {
                // Centres on the anchor horizontally and, for CENTER, lifts the content by half
                // its height plus the anchor height: an anchor at (100, 200) sized 80x40 with
                // content 120x60 gives left 80 and top 130 before the offsets.
                offsetW = (anchorView.getWidth() - width) / 2;
            }
            left += (offsetW + offsetX);

            int offsetH = 0;
            if (gravity == Gravity.CENTER) {
                offsetH = -height / 2 - anchorView.getHeight();
            }
            if (showAbove) {
                offsetH = -height - anchorView.getHeight();
            }
            top += (offsetH + offsetY);

            LayoutHelper.setPosition(contentView, top, left);
        }
    }

}
