/*
 * Binds six views of the activity's layout into its package-visible fields, and clears them again.
 * bind looks up each id in source through the ButterKnife finder and casts the view to the field's
 * type. unbind sets the same six fields to null, so the activity must not use them after that.
 */
package com.android.tiku.architect.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

/**
 * The last argument of each finder call names the field. It appears in the error ButterKnife
 * raises when a required view is missing or has the wrong type.
 */
public class WrongQuestionChapterActivity$$ViewBinder<T extends com.android.tiku.architect.activity.WrongQuestionChapterActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One scratch variable is reused: each lookup lands here before it is cast into its field.
        View view;
        view = finder.findRequiredView(source, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
        target.mTvArrowTitle = finder.castView(view, R.id.tv_arrow_title, "field 'mTvArrowTitle'");
        view = finder.findRequiredView(source, R.id.tv_middle_title, "field 'tv_middle_title'");
        target.tv_middle_title = finder.castView(view, R.id.tv_middle_title, "field 'tv_middle_title'");
        view = finder.findRequiredView(source, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
        target.mMaterialTitleContainer = finder.castView(view, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
        view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
        target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
        view = finder.findRequiredView(source, R.id.total_error_count, "field 'errorTotalCountText'");
        target.errorTotalCountText = finder.castView(view, R.id.total_error_count, "field 'errorTotalCountText'");
        view = finder.findRequiredView(source, R.id.tnv_tree, "field 'mTreeNodeView'");
        target.mTreeNodeView = finder.castView(view, R.id.tnv_tree, "field 'mTreeNodeView'");
    }

    @Override
    public void unbind(T target) {
        target.mTvArrowTitle = null;
        target.tv_middle_title = null;
        target.mMaterialTitleContainer = null;
        target.mErrorPage = null;
        target.errorTotalCountText = null;
        target.mTreeNodeView = null;
    }
}
