/*
 * Binds four views of the fragment's inflated layout to its annotated fields, and clears them
 * again. bind looks up each view by id and casts it to the type of its field; unbind sets the same
 * four fields to null.
 */
package com.android.tiku.architect.frg;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.android.tiku.architect.common.ui.CryErrorPage;
import com.android.tiku.daoyou.R;

public class WrongQuestionChapterFragment$$ViewBinder<T extends com.android.tiku.architect.frg.WrongQuestionChapterFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup is required. If an id is missing, findRequiredView fails with the quoted field
     * name in its message, and the cast is never reached.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
        target.mMaterialTitleContainer = finder.castView(view, R.id.ll_material_title_container, "field 'mMaterialTitleContainer'");
        view = finder.findRequiredView(source, R.id.error_page, "field 'mErrorPage'");
        target.mErrorPage = finder.castView(view, R.id.error_page, "field 'mErrorPage'");
        view = finder.findRequiredView(source, R.id.total_error_count, "field 'errorTotalCountText'");
        target.errorTotalCountText = finder.castView(view, R.id.total_error_count, "field 'errorTotalCountText'");
        view = finder.findRequiredView(source, R.id.tnv_tree, "field 'mTreeNodeView'");
        target.mTreeNodeView = finder.castView(view, R.id.tnv_tree, "field 'mTreeNodeView'");
    }

    @Override public void unbind(T target) {
        target.mMaterialTitleContainer = null;
        target.mErrorPage = null;
        target.errorTotalCountText = null;
        target.mTreeNodeView = null;
    }
}
