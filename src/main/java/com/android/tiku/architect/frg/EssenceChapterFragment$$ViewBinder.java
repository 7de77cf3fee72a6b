/*
 * Wires the four view fields of EssenceChapterFragment from an inflated view and clears them
 * again. bind looks up each required view by resource id and casts it to the field's declared
 * type. It passes a field description that the finder can use when a view is missing. unbind nulls
 * the same four fields so the fragment no longer holds those views once its view is torn down.
 */
package com.android.tiku.architect.frg;

import android.view.View;

public class EssenceChapterFragment$$ViewBinder<T extends EssenceChapterFragment> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, com.android.tiku.daoyou.R.id.tv_arrow_title,
                "field 'mTvArrowTitle'");
        target.mTvArrowTitle = finder.castView(view, com.android.tiku.daoyou.R.id.
                tv_arrow_title, "field 'mTvArrowTitle'");
        view = finder.
                findRequiredView(source, com.android.tiku.daoyou.R.id.listview,
                        "field 'listview'");
        target.listview = finder.castView(view, com.android.tiku.daoyou.R.id.
                listview, "field 'listview'");
        // ptrFrameLayout is protected in the target, but this binder sits in the same package, so
        // it can assign the field directly.
        view = finder.findRequiredView(source, com.android.tiku.daoyou.R.id.ptr_flyt_top,
                "field 'ptrFrameLayout'");
        target.ptrFrameLayout = finder.castView(view, com.android.tiku.daoyou.R.id.
                ptr_flyt_top, "field 'ptrFrameLayout'");
        view = finder.
                findRequiredView(source, com.android.tiku.daoyou.R.id.error_page,
                        "field 'mErrorPage'");
        target.mErrorPage = finder.castView(view, com.android.tiku.daoyou.R.id.
                error_page, "field 'mErrorPage'");
    }

    @Override
    public void unbind(T target) {
        // This list must match the fields set in bind; a field set there but not cleared here
        // keeps its view referenced after unbind.
        target.mTvArrowTitle = null;
        target.listview = null;
        target.ptrFrameLayout = null;
        target.mErrorPage = null;
    }
}
