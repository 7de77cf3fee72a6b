/*
 * Provides an abstract two-tab screen that shows two fragments in a ViewPager, with the tab labels
 * and pages supplied by subclasses through createFragment and getTabTitle. onCreate inflates the
 * layout, binds the views, wires the title arrow to back, and attaches the adapter. Only after
 * that does it build the tab array from the children of tabs_parent, because each tab's label is
 * read from the adapter. Tab clicks and page selection both go through updateTabState, so the
 * checked tab follows the current page.
 */
package com.android.tiku.architect.common.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public abstract class BaseTowTabsActivity extends BaseActivity {
    @Bind(R.id.tabs_parent)
    LinearLayout tabParentView;
    @Bind(R.id.tv_arrow_title)
    TextView mTvArrowTitle;
    @Bind(R.id.tab1)
    CheckedTextView tab1;
    @Bind(R.id.tab2)
    CheckedTextView tab2;

    @Bind(R.id.pager)
    ViewPager mViewPager;

    /**
     * The index of each entry is also its view tag and the page position it selects.
     */
    private CheckedTextView[] tabViews;
    private MyFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_base_two_tabs);
        ButterKnife.bind(this);
        setupTitleListeners();
        // The adapter has to exist before getEnvironment runs, since getEnvironment calls
        // getPageTitle on it.
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Runs for swipes and for setCurrentItem alike, so a tab click checks its tab a
                // second time, with the same result.
                updateTabState(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        getEnvironment();
    }

    private void getEnvironment() {
        // Every child of tabParentView is cast to CheckedTextView, so any other kind of child
        // throws here.
        tabViews = new CheckedTextView[tabParentView.getChildCount()];
        for (int i = 0; i < tabParentView.getChildCount(); i++) {
            tabViews[i] = (CheckedTextView) tabParentView.getChildAt(i);
            // The tag carries the position to the shared click handler below, which reads it back
            // as an Integer.
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) v.getTag();
                    updateTabState(pos);
                    mViewPager.setCurrentItem(pos);
                }
            });
            tabViews[i].setText(pagerAdapter.getPageTitle(i));
        }
    }

    /**
     * Checks exactly the tab at pos and unchecks the rest. With two tabs, pos 1 unchecks tab1 and
     * checks tab2, and a pos outside the array leaves every tab unchecked.
     */
    private void updateTabState(int pos) {
        if (tabViews != null && tabViews.length > 0) {
            for (int i = 0; i < tabViews.length; i++) {
                if (i == pos) {
                    tabViews[i].setChecked(true);
                } else {
                    tabViews[i].setChecked(false);
                }
            }
        }
    }

    private void setupTitleListeners() {
        mTvArrowTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes the arrow title act the same as the system back key.
                onBackPressed();
            }
        });
    }

    /**
     * Called by the adapter's getItem for positions 0 and 1.
     */
    protected abstract Fragment createFragment(int position);

    protected abstract CharSequence getTabTitle(int position);

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return createFragment(i);
        }

        @Override
        public int getCount() {
            // Fixed at two pages, whatever the number of tab views in the layout.
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // After notifyDataSetChanged, tells the ViewPager that no existing page keeps its
            // position, so each page is removed and instantiated again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }
}
