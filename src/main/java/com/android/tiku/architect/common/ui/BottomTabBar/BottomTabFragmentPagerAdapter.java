package com.android.tiku.architect.common.ui.BottomTabBar;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * A fragment pager adapter whose pages also have an icon for the BottomTabIndicator. The icon is
 * a drawable (usually a selector on state_selected); 0 means none.
 */
public abstract class BottomTabFragmentPagerAdapter extends FragmentPagerAdapter {

    public BottomTabFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract int getPageIcon(int position);
}
