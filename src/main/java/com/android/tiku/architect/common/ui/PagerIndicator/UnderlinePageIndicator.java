/*
 * Draws one bar a page-slot wide, placed currentPage + positionOffset slots from the left, so it
 * glides as the pager scrolls. setViewPager makes it the pager's listener, and each page-change
 * callback updates its state before passing the event to the outer listener. With fading on,
 * scrolling cancels any pending fade and restores full alpha. Returning to idle posts a fade that
 * animates alpha to 0.
 */
package com.android.tiku.architect.common.ui.PagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.android.tiku.daoyou.R;

/**
 * An underline under a row of tabs that follows the pager's scroll. It listens to the pager itself
 * and passes every event on to the listener set with setOnPageChangeListener. With fading on, the
 * line fades out a moment after the pager stops.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Milliseconds, used both as the wait before fading and as the fade's duration.
     */
    private static final long FADE_DELAY = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;
    private float positionOffset;
    private boolean fades = true;

    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if fading was turned off by the time it runs.
            if (fades) {
                animate().alpha(0f).setDuration(FADE_DELAY).start();
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.view_primary));
    }

    /**
     * Cancels any pending or running fade and restores full alpha. When fading is on, it then
     * schedules a fresh fade, so the line shows briefly before disappearing.
     */
    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeRunnable);
        animate().cancel();
        setAlpha(1f);
        if (fades) {
            postDelayed(fadeRunnable, FADE_DELAY);
        }
    }

    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Offset is left as it was; the next scroll callback sets it.
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // With width 720, no padding and 3 pages each slot is 240 px; at page 1 with offset 0.5
        // the bar spans 360 to 600.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            removeCallbacks(fadeRunnable);
            animate().cancel();
            setAlpha(1f);
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a swipe, onPageScrolled already tracks the position, so the bar jumps to the new
        // page only when no scroll offset is pending.
        if (positionOffset == 0f) {
            currentPage = position;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A fade is scheduled only once the pager comes to rest; scrolling again cancels it in
        // onPageScrolled.
        if (state == ViewPager.SCROLL_STATE_IDLE && fades) {
            postDelayed(fadeRunnable, FADE_DELAY);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
