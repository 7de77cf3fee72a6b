/*
 * Attaches five views from an inflated home layout to a HomeFragment's fields and detaches them
 * again. bind() must run before the fragment touches any of these fields. For each field it finds
 * the view by id as a required view, casts it to the field's type, and stores it on the target;
 * the field name in the message identifies which binding failed. unbind() sets the same five
 * fields back to null, so any later use of them needs a fresh bind().
 */
package com.android.tiku.architect.frg;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.daoyou.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // A missing id or a view of the wrong class makes the lookup or the cast fail here instead
        // of leaving the field null.
        target.tvHomeTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_home_title, "field 'tvHomeTitle'"), R.id.tv_home_title, "field 'tvHomeTitle'");
        target.tvHomeChangeExam = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_home_title_right, "field 'tvHomeChangeExam'"), R.id.tv_home_title_right, "field 'tvHomeChangeExam'");
        target.rlytHomeHeader = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.rlyt_home_header, "field 'rlytHomeHeader'"), R.id.rlyt_home_header, "field 'rlytHomeHeader'");
        target.lvExcellentCourse = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv_excellent_course, "field 'lvExcellentCourse'"), R.id.lv_excellent_course, "field 'lvExcellentCourse'");
        target.mExcellentCourseNoContent = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.no_content_home_excellent_course, "field 'mExcellentCourseNoContent'"), R.id.no_content_home_excellent_course, "field 'mExcellentCourseNoContent'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the fragment's references to the destroyed view tree.
        target.tvHomeTitle = null;
        target.tvHomeChangeExam = null;
        target.rlytHomeHeader = null;
        target.lvExcellentCourse = null;
        target.mExcellentCourseNoContent = null;
    }
}
