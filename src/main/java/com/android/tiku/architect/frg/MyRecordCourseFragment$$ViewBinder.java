/*
 * Connects the fragment's six layout views to its fields and releases them again. bind looks up
 * each id in the given source and assigns the cast view to the matching field on the target.
 * unbind sets the same six fields back to null, so bind has to run before the fields are read.
 */
package com.android.tiku.architect.frg;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class MyRecordCourseFragment$$ViewBinder<T extends MyRecordCourseFragment> implements butterknife.ButterKnife.ViewBinder<T> {

    /**
     * findRequiredView fails with a message naming the field when an id is missing from the
     * inflated layout, so a renamed layout id breaks here at bind time rather than later.
     */
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        target.expandListview = (ExpandableListView) finder.castView((View) finder.findRequiredView(source, R.id.expandListview, "field 'expandListview'"), R.id.expandListview, "field 'expandListview'");
        target.mErrorPage = (CryErrorPage) finder.castView((View) finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'"), R.id.error_page, "field 'mErrorPage'");
        target.text_tips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_tips, "field 'text_tips'"), R.id.text_tips, "field 'text_tips'");
        // Only this view is assigned without castView, because the field is a plain View.
        target.empty_view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
        target.go_to_home = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.go_to_home, "field 'go_to_home'"), R.id.go_to_home, "field 'go_to_home'");
        target.text_empty_tips = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_empty_tips, "field 'text_empty_tips'"), R.id.text_empty_tips, "field 'text_empty_tips'");
    }

    /**
     * Clears every field assigned in bind, so the target stops holding views from a destroyed
     * layout.
     */
    @Override
    public void unbind(T target) {
        target.expandListview = null;
        target.mErrorPage = null;
        target.text_tips = null;
        target.empty_view = null;
        target.go_to_home = null;
        target.text_empty_tips = null;
    }
}
