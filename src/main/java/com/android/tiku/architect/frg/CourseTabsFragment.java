/*
 * Hosts a two-page ViewPager and a row of CheckedTextView tabs that stay in step with it. Page 0
 * is the live-class list and page 1 is the my-courses list. onCreateView inflates and binds the
 * layout, then installs the adapter before initTabs runs, so the tabs can read their titles from
 * the adapter. Tab clicks and page swipes both go through updateTabState, which checks only the
 * tab at the selected position. The live page is kept in liveFragment both when the adapter
 * creates it and when the fragment manager returns an existing one, so setQuestions can forward
 * data to it.
 */
package com.android.tiku.architect.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.utils.HiidoUtil;
import com.android.tiku.daoyou.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 课程列表包含两个tab:直播课堂、我的课程
 */
public class CourseTabsFragment extends BaseFragment {
    @Bind(R.id.tabs_parent)
    LinearLayout tabParentView;
    @Bind(R.id.tab1)
    CheckedTextView tab1;
    @Bind(R.id.tab2)
    CheckedTextView tab2;

    @Bind(R.id.pager)
    ViewPager mViewPager;

    /**
     * Holds one entry per child of tabParentView, indexed by page position. It is null until
     * initTabs runs, which updateTabState guards against.
     */
    private CheckedTextView[] tabViews;
    private MyFragmentPagerAdapter pagerAdapter;
    /**
     * Holds the current live page, or null before the pager has instantiated page 0; while it is
     * null, setQuestions drops its data.
     */
    private LiveFragment liveFragment;

    public static CourseTabsFragment newInstance() {
        return new CourseTabsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_courses, null);
        ButterKnife.bind(this, rootView);
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // 分为两个Fragment Tab，左右滑动即可移动
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateTabState(i);
                // Page 1 is the my-courses tab, and moving to it, by swipe or by tab click,
                // reports the same event to both analytics services.
                if (i == 1) {
                    MobclickAgent.onEvent(getContext(), "Tiku_wodekecheng");
                    HiidoUtil.onEvent(getContext(), "Tiku_wodekecheng");
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        initTabs();
        return rootView;
    }

    /**
     * 初始化tab
     */
    private void initTabs() {
        // Every child of tabParentView is cast to CheckedTextView. Each child's index is stored as
        // its tag so the click listener can recover the page from the clicked view.
        tabViews = new CheckedTextView[tabParentView.getChildCount()];
        for (int i = 0; i < tabParentView.getChildCount(); i++) {
            CheckedTextView child = (CheckedTextView) tabParentView.getChildAt(i);
            child.setTag(i);
            tabViews[i] = child;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int page = (int) v.getTag();
                    updateTabState(page);
                    mViewPager.setCurrentItem(page);
                }
            });
            // Tab i shows the adapter's title for page i, so child 0 gets 直播课堂 and child 1 gets
            // 我的课程.
            child.setText(pagerAdapter.getPageTitle(i));
        }
    }

    /**
     * 选中指定位置的tab，其余tab取消选中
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

    /**
     * Called from the adapter's getItem when the fragment manager has no fragment for the
     * position. Any position other than 0 yields a MyCourseFragment.
     */
    protected Fragment createFragment(int pos) {
        Fragment fragment;
        if (pos == 0) {
            liveFragment = LiveFragment.newInstance();
            fragment = liveFragment;
        } else {
            fragment = MyCourseFragment.newInstance();
        }

        return fragment;
    }

    protected CharSequence getTabTitle(int pos) {
        return pos == 0 ? "直播课堂" : "我的课程";
    }

    public void setQuestions(List<QuestionBox> data) {
        if (liveFragment != null) {
            liveFragment.setQuestionBoxes(data);
        }
    }

    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment manager can hand back an existing fragment without calling getItem, for
            // example after the fragment is recreated. liveFragment is captured here again so it
            // points at the instance actually shown.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof LiveFragment) {
                liveFragment = (LiveFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the ViewPager drop and re-instantiate each page on
            // notifyDataSetChanged instead of keeping it in place.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabTitle(position);
        }
    }
}
