package com.android.tiku.architect.common.base;

/**
 * A page of a ViewPager under a ScrollableLayout (a course detail's tabs): the layout asks the
 * page whether its content can still scroll, and hands it the rest of a fling that went past the
 * layout's end.
 */
public abstract class ScrollLayoutViewPagerFragment extends BaseFragment {

    /**
     * Whether the page's content can scroll on in the direction (negative up, positive down).
     */
    public abstract boolean canScrollVertically(int direction);

    /**
     * Goes on scrolling the content by y pixels over duration ms.
     */
    public abstract void onFlingOver(int y, long duration);
}
