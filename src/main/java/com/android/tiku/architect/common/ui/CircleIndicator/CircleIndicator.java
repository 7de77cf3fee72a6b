/*
 * Draws one dot per real page of an attached ViewPager and fills the dot of the selected page.
 * setViewPager makes this view the pager's page-change listener and reads its current page. After
 * that, onPageSelected updates the selected index. onMeasure and onDraw size and place the dots
 * from getCount, which returns the real count for a LoopViewPager and the adapter count otherwise.
 * Selected positions are reduced modulo that count, so the large positions of a looping pager land
 * on the right dot.
 */
package com.android.tiku.architect.common.ui.CircleIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.android.tiku.architect.common.ui.LoopViewPager.LoopViewPager;

/**
 * A row of dots under a banner pager, the current page's dot filled. With a LoopViewPager the dots
 * count the real pages.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Unselected dots use translucent white and the selected dot opaque white.
     */
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int selected;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 8 * density;
        normalPaint.setColor(0x88ffffff);
        selectedPaint.setColor(0xffffffff);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from any earlier pager so one indicator never follows two pagers at once.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        selected = toReal(pager.getCurrentItem());
        // The dot count may have changed with the new pager, so the view needs a new measure as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null) {
            return 0;
        }
        if (viewPager instanceof LoopViewPager) {
            return ((LoopViewPager) viewPager).getRealCount();
        }
        return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /**
     * Maps a pager position onto a dot by taking it modulo the count; with 3 real pages, position
     * 300 gives dot 0 and position 301 gives dot 1. A count of 0 returns 0 and avoids dividing by
     * zero.
     */
    private int toReal(int position) {
        int count = getCount();
        return count == 0 ? 0 : position % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Width is count diameters plus count-1 gaps; at density 2 (radius 7, spacing 16) with 3
        // pages that is 42 + 32 = 74 px plus padding. The max keeps zero pages from giving a
        // negative gap term.
        int w = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight();
        int h = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * spacing;
        // Centres the row horizontally; adding the radius turns the row's left edge into the first
        // dot's centre.
        float x = (getWidth() - total) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x, y, radius, i == selected ? selectedPaint : normalPaint);
            x += 2 * radius + spacing;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = toReal(position);
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
