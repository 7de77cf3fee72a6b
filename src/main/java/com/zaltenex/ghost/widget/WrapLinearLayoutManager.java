package com.zaltenex.ghost.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

/**
 * Vertical LinearLayoutManager that measures to its content (for lists inside wrap_content
 * popups) and survives the "Inconsistency detected" IndexOutOfBoundsException that RecyclerView
 * throws when the data changed without a matching notify before a layout pass; that pass is
 * skipped and the next one lays out the current data.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("WrapLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
