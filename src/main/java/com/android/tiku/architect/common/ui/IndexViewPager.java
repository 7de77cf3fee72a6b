/*
 * A ViewPager whose touch handling can be switched off. When scrollable is false, both touch
 * methods return false without calling ViewPager, so swipes never move pages, while setCurrentItem
 * still works.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home pager. With scrolling off, pages change only through setCurrentItem (the bottom bar),
 * never by swiping.
 */
public class IndexViewPager extends ViewPager {

    /**
     * True by default, so the pager behaves like a plain ViewPager until told otherwise.
     */
    private boolean scrollable = true;

    public IndexViewPager(Context context) {
        super(context);
    }

    public IndexViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
