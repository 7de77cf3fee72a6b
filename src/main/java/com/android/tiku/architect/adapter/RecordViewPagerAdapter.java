package com.android.tiku.architect.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.tiku.architect.common.base.BaseFragment;

import java.util.List;

/**
 * 课程详情的标签页: one page per fragment, in list order. It puts itself on the pager and keeps
 * every page alive, so switching tabs does not reload them.
 */
public class RecordViewPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public RecordViewPagerAdapter(FragmentManager fm, ViewPager pager, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        pager.setOffscreenPageLimit(fragments.size());
        pager.setAdapter(this);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
