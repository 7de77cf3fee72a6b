package com.android.tiku.architect.common.ui.LoopViewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A banner pager that wraps around: the adapter given to setAdapter is shown through a wrapper
 * with many copies of its pages, started in the middle, so swiping past the last page reaches the
 * first. getRealCount / getRealItem give the caller's count and page. Swiping can be turned off
 * (one page).
 * <p>
 * The real adapter's instantiateItem must build a new view on every call, since the same real
 * page can be live twice when there are only two pages.
 */
public class LoopViewPager extends ViewPager {

    /** Copies of the real pages in the wrapper. */
    private static final int LOOP_COPIES = 200;

    private boolean scrollable = true;
    private PagerAdapter realAdapter;

    public LoopViewPager(Context context) {
        super(context);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        PagerAdapter old = getAdapter();
        if (old instanceof LoopAdapter) {
            ((LoopAdapter) old).release();
        }
        realAdapter = adapter;
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        super.setAdapter(new LoopAdapter(adapter));
        int count = adapter.getCount();
        if (count > 1) {
            setCurrentItem(count * (LOOP_COPIES / 2), false);
        }
    }

    public PagerAdapter getRealAdapter() {
        return realAdapter;
    }

    public int getRealCount() {
        return realAdapter == null ? 0 : realAdapter.getCount();
    }

    /**
     * The real page of a pager position.
     */
    public int toRealPosition(int position) {
        int count = getRealCount();
        return count == 0 ? 0 : position % count;
    }

    public int getRealItem() {
        return toRealPosition(getCurrentItem());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }

    private class LoopAdapter extends PagerAdapter {
        private final PagerAdapter real;
        private final DataSetObserver observer;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            };
            real.registerDataSetObserver(observer);
        }

        void release() {
            real.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            return count > 1 ? count * LOOP_COPIES : count;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, toRealPosition(position), object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(toRealPosition(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return real.getItemPosition(object);
        }
    }
}
