/*
 * Builds a row of equal-width text tabs from a ViewPager's adapter and keeps their selected state
 * in step with the pager by listening for page changes. The adapter must be set before
 * setViewPager, because the tabs are made once from its count, titles and icons. Tab taps and
 * pager swipes both end in selectTab. selectTab marks one child as selected and calls the optional
 * listener once for each real change.
 */
package com.android.tiku.architect.common.ui.BottomTabBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * The bottom tab bar of a ViewPager: one tab per page, with the page's icon (from a
 * BottomTabFragmentPagerAdapter) above its title. Tapping a tab shows its page; the tab of the
 * current page is selected, whichever way the page changed.
 */
public class BottomTabIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    public interface OnPageSelectedListener {
        void onPageSelected(int position);
    }

    private ViewPager viewPager;
    private OnPageSelectedListener pageSelectedListener;
    /**
     * -1 means no tab is selected yet, so the first selectTab call always goes through.
     */
    private int selected = -1;

    public BottomTabIndicator(Context context) {
        this(context, null);
    }

    public BottomTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageSelectedListener(OnPageSelectedListener listener) {
        this.pageSelectedListener = listener;
    }

    /**
     * Builds the tabs from the pager's adapter (set it first) and shows page position.
     */
    public void setViewPager(ViewPager pager, int position) {
        // Detaches from an earlier pager so that it no longer drives this bar.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        buildTabs();
        // Resetting here makes the selectTab call below repaint the new tabs and notify the
        // listener, even when the position equals the old one.
        selected = -1;
        pager.setCurrentItem(position, false);
        // Reads the position back from the pager instead of using the argument, because the pager
        // clamps an out-of-range index: asking for 7 of 4 pages gives 3. The explicit call also
        // covers the case where the pager was already on that page and reports no change.
        selectTab(pager.getCurrentItem());
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter the bar stays empty.
        if (adapter == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // 4dp in pixels. At density 3 this is 12 px, and the icon gap is half of it, 6 px.
        int pad = (int) (4 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(11);
            tab.setPadding(0, pad, 0, pad);
            tab.setTextColor(getResources().getColorStateList(R.color.view_tab_text));
            tab.setText(adapter.getPageTitle(i));
            if (adapter instanceof BottomTabFragmentPagerAdapter) {
                int icon = ((BottomTabFragmentPagerAdapter) adapter).getPageIcon(i);
                if (icon != 0) {
                    Drawable drawable = getResources().getDrawable(icon);
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    tab.setCompoundDrawablePadding(pad / 2);
                }
            }
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps without a scroll animation. The pager's page-change callback then
                    // selects the tab.
                    viewPager.setCurrentItem(index, false);
                }
            });
            // Width 0 with weight 1 splits the bar equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    private void selectTab(int position) {
        // Skipping repeats means the listener hears each change only once.
        if (position == selected) {
            return;
        }
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (pageSelectedListener != null) {
            pageSelectedListener.onPageSelected(position);
        }
    }

    /**
     * Scroll progress and scroll state are ignored; only the selected page matters.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
