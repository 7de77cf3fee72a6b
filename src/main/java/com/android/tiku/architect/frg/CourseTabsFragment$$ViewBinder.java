/*
 * Wires the four view fields of CourseTabsFragment from an inflated view and clears them again.
 * bind looks up each required view by resource id and casts it to the field's type. It passes a
 * field description that the finder can use when a view is missing. unbind nulls the same four
 * fields.
 */
package com.android.tiku.architect.frg;

import android.view.View;

public class CourseTabsFragment$$ViewBinder<T extends CourseTabsFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, com.android.tiku.daoyou.R.id.tabs_parent,
                "field 'tabParentView'");
        target.tabParentView = finder.castView(view, com.android.tiku.daoyou.R.id.
                tabs_parent, "field 'tabParentView'");
        view = finder.
                findRequiredView(source, com.android.tiku.daoyou.R.id.tab1,
                        "field 'tab1'");
        target.tab1 = finder.castView(view, com.android.tiku.daoyou.R.id.
                tab1, "field 'tab1'");
        view = finder.
                findRequiredView(source, com.android.tiku.daoyou.R.id.tab2,
                        "field 'tab2'");
        target.tab2 = finder.castView(view, com.android.tiku.daoyou.R.id.
                tab2, "field 'tab2'");
        view = finder.findRequiredView(source, com.android.tiku.daoyou.R.id.pager,
                "field 'mViewPager'");
        target.mViewPager = finder.castView(view, com.android.tiku.daoyou.R.id.
                pager, "field 'mViewPager'");
    }

    @Override
    public void unbind(T target) {
        // This list must match the fields set in bind; a field set there but not cleared here
        // keeps its view referenced after unbind.
        target.tabParentView = null;
        target.tab1 = null;
        target.tab2 = null;
        target.mViewPager = null;
    }
}
