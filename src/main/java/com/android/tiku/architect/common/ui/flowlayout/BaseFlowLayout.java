/*
 * Arranges the visible children in rows, starting a new row when the next child would pass the
 * width left inside the padding. onMeasure and onLayout make the same walk over the children with
 * the same spacing and the same width clamp, so where rows break when measured matches where they
 * break when laid out. The spacing setters turn dp into pixels and ask for a new layout. The theme
 * hooks report theming as on and leave re-colouring to subclasses, and init is an empty hook that
 * subclasses can override.
 */
package com.android.tiku.architect.common.ui.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.tiku.architect.theme.IThemable;
import com.android.tiku.architect.theme.ThemePlugin;

/**
 * Lays its children out left to right, wrapping to a new line when a child does not fit, with
 * the given horizontal and vertical spacing (in dp). Themable: applyTheme is where subclasses
 * re-colour their children.
 */
public class BaseFlowLayout extends ViewGroup implements IThemable {

    /**
     * Stored in pixels, not dp: the setters multiply by the screen density before storing.
     */
    private int horizontalSpacing;
    private int verticalSpacing;

    public BaseFlowLayout(Context context) {
        super(context);
        init(context, LayoutInflater.from(context), null);
    }

    public BaseFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context), attrs);
    }

    public BaseFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LayoutInflater.from(context), attrs);
    }

    /**
     * Called once from every constructor.
     */
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
    }

    public void setHorizontalSpacing(int dp) {
        // The cast truncates: 8dp at density 1.5 gives 12px, and 5dp at density 1.5 gives 7px, not
        // 7.5.
        horizontalSpacing = (int) (dp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public void setVerticalSpacing(int dp) {
        verticalSpacing = (int) (dp * getResources().getDisplayMetrics().density);
        requestLayout();
    }

    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    @Override
    public boolean isThemeEnable() {
        return true;
    }

    @Override
    public void applyTheme() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit nothing ever wraps, so all the children end up on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A child wider than the row is counted at the row's width, so it fills one row by
            // itself instead of widening the layout.
            int cw = Math.min(child.getMeasuredWidth(), maxWidth);
            int ch = child.getMeasuredHeight();
            // The first child never wraps, so the first row is never empty; e.g. with maxWidth
            // 300, spacing 10 and children 100 wide, the rows run 100, 210, then 320 > 300 wraps
            // the third child.
            if (!first && lineWidth + horizontalSpacing + cw > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = cw;
                lineHeight = ch;
            } else {
                lineWidth += (first ? 0 : horizontalSpacing) + cw;
                lineHeight = Math.max(lineHeight, ch);
            }
            first = false;
        }
        // The last row is never closed inside the loop, so it is added here; with two rows 40 high
        // and a vertical spacing of 8, the total is 40 + 8 + 40 = 88.
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;
        // resolveSize keeps the parent's exact size or its at-most cap over the content size.
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The clamp uses the real bounds given to onLayout, which matches the maxWidth used in
            // onMeasure when the parent keeps the measured width.
            int cw = Math.min(child.getMeasuredWidth(), maxRight - getPaddingLeft());
            int ch = child.getMeasuredHeight();
            // x already includes the spacing after the previous child, so this test equals
            // onMeasure's lineWidth + spacing + width > maxWidth; a child at the row start is
            // never moved down.
            if (x > getPaddingLeft() && x + cw > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + cw, y + ch);
            x += cw + horizontalSpacing;
            lineHeight = Math.max(lineHeight, ch);
        }
    }
}
