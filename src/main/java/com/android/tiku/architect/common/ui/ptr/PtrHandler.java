package com.android.tiku.architect.common.ui.ptr;

import android.view.View;
import android.widget.AbsListView;

/**
 * What a PtrFrameLayout asks of its owner: whether a pull may start, and the pull-down refresh,
 * the load-more at the list's end, and the list's scroll.
 */
public interface PtrHandler {

    /**
     * Whether a pull-down refresh may start now (content is the layout's content view).
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content);

    /** The user pulled down and let go past the header. */
    void onRefreshBegin(PtrFrameLayout frame);

    /**
     * The list reached its end and the footer is on: load the next page, then call
     * {@link PtrFrameLayout#upLoadComplete(int)}.
     */
    void onUpLoadBegin(PtrFrameLayout frame);

    /** The content list scrolled (same values as AbsListView.OnScrollListener.onScroll). */
    void onContentScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
}
