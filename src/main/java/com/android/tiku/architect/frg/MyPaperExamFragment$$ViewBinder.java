/*
 * Connects the six views of MyPaperExamFragment's layout to the fragment's fields when its view is
 * built, and clears them again on unbind. bind looks up each view by id, casts it to the field's
 * type and assigns it. unbind nulls the same six fields.
 */
package com.android.tiku.architect.frg;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class MyPaperExamFragment$$ViewBinder<T extends MyPaperExamFragment> implements ButterKnife.ViewBinder<T>
{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source)
    {
        View view;
        // findRequiredView is ButterKnife's strict lookup: a missing id fails here, with the
        // quoted field name in the message, instead of leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.expandListview, "field 'expandListview'");
        target.expandListview = (ExpandableListView) finder.castView(view, R.id.expandListview,
                "field 'expandListview'");
        view = (View) finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
        target.mErrorPage = (CryErrorPage) finder.castView(view, R.id.error_page, "field 'mErrorPage'");

        view = (View) finder.findRequiredView(source, R.id.text_tips, "field 'text_tips'");
        target.text_tips = (TextView) finder.castView(view, R.id.text_tips, "field 'text_tips'");

        view = (View) finder.findRequiredView(source, R.id.empty_view, "field 'empty_view'");
        // empty_view is declared as a plain View, so it is assigned without a cast.
        target.empty_view = view;
        view = (View) finder.findRequiredView(source, R.id.go_to_home, "field 'go_to_home'");
        target.go_to_home = (TextView) finder.castView(view, R.id.go_to_home, "field 'go_to_home'");

        view = (View) finder.findRequiredView(source, R.id.text_empty_tips, "field 'text_empty_tips'");
        target.text_empty_tips = (TextView) finder.castView(view, R.id.text_empty_tips, "field 'text_empty_tips'");

    }

    @Override
    public void unbind(T target)
    {
        // Runs after the view is gone, so any later use of these fields sees null.
        target.expandListview = null;
        target.mErrorPage = null;
        target.text_tips = null;
        target.empty_view = null;
        target.go_to_home = null;
        target.text_empty_tips = null;

    }
}
