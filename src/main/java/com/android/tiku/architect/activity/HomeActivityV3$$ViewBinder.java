/*
 * Binds HomeActivityV3's three @Bind fields to views in the given source and nulls them again on
 * unbind.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.BottomTabBar.BottomTabIndicator;
import com.android.tiku.architect.common.ui.IndexViewPager;
import com.android.tiku.daoyou.R;

public class HomeActivityV3$$ViewBinder<T extends HomeActivityV3> implements ButterKnife.ViewBinder<T> {
    /**
     * Each view is found by id in source and then cast to the field's type. The field description
     * string is passed along for ButterKnife's error messages, so a missing id or a wrong view
     * type fails during binding.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.home_bottom_bar, "field 'homeBottomBar'");
        target.homeBottomBar = (BottomTabIndicator) finder.castView(view, R.id.home_bottom_bar, "field 'homeBottomBar'");
        view = (View) finder.findRequiredView(source, R.id.home_view_pager, "field 'homeViewPager'");
        target.homeViewPager = (IndexViewPager) finder.castView(view, R.id.home_view_pager, "field 'homeViewPager'");
        view = (View) finder.findRequiredView(source, R.id.rlyt_home_root, "field 'mRoot'");
        target.mRoot = (RelativeLayout) finder.castView(view, R.id.rlyt_home_root, "field 'mRoot'");
    }

    /**
     * Clears every field set in bind, so the activity keeps no view references after unbinding.
     */
    @Override public void unbind(T target) {
        target.homeBottomBar = null;
        target.homeViewPager = null;
        target.mRoot = null;
    }
}
