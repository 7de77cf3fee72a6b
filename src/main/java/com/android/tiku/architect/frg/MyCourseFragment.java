/*
 * Hosts a three-page pager of course lists under a tab strip; MyRecordCourseFragment,
 * MyOnlineCourseFragment and MyPaperExamFragment make the pages. The adapter records each page's
 * fragment tag as the pager instantiates it. Selecting a page then finds that page's live fragment
 * by tag and calls lazyLoad on it.
 */
package com.android.tiku.architect.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.common.widgets.TabLayout;
import com.android.tiku.daoyou.R;

public class MyCourseFragment extends BaseFragment {
    @Bind(R.id.pager)
    ViewPager mViewPager;

    @Bind(R.id.tab_layout)
    TabLayout mTabLayout;

    protected ViewPagerFragmentAdapter pagerAdapter;

    public static MyCourseFragment newInstance() {
        MyCourseFragment fragment = new MyCourseFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the layout's root are not applied.
        View view = inflater.inflate(R.layout.frg_my_course, null);
        ButterKnife.bind(this, view);

        // The child fragment manager keeps the page fragments inside this fragment's lifecycle.
        pagerAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both neighbours of any of the three pages, so all three page
        // fragments are created and kept together.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) pagerAdapter.getFragmentAt(position)).lazyLoad();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setupWithViewPager(mViewPager);

        return view;
    }

    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter {
        /**
         * Maps page position to the tag the fragment manager gave that page's fragment;
         * instantiateItem fills it.
         */
        private SparseArray fragmentTags = new SparseArray(3);

        public ViewPagerFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass reuses a fragment already held by the manager or adds one from
            // getItem. Either way, the tag recorded is that of the fragment actually shown.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                fragmentTags.put(position, tag);
            }

            return obj;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when no fragment exists yet for the position. Any position of 2 or more
            // gives a paper exam list.
            return position == 0 ?
                    MyRecordCourseFragment.newInstance() : position == 1 ?
                    MyOnlineCourseFragment.newInstance() :
                    MyPaperExamFragment.newInstance();
        }

        public Fragment getFragmentAt(int pos) {
            String tag = (String) fragmentTags.get(pos);

            // Returns null for a position not yet instantiated.
            return TextUtils.isEmpty(tag) ? null : getChildFragmentManager().findFragmentByTag(tag);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "  录播  " : position == 1 ? "  直播  " : "  试卷  ";
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager treat every page as removed on notifyDataSetChanged and instantiate
            // the pages again.
            return POSITION_NONE;
        }
    }
}
