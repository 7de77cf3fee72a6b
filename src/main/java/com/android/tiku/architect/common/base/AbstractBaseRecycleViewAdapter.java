/*
 * RecyclerView version of the list adapter: it keeps rows in its own ArrayList and serves the
 * count and items from it, leaving view holder creation and binding to subclasses. Unlike the list
 * version, setItems, addItems and clear do not notify the RecyclerView, so the caller must call a
 * notify method after changing the data.
 */
package com.android.tiku.architect.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBaseRecycleViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<T> items = new ArrayList<T>();

    public AbstractBaseRecycleViewAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
    }

    /**
     * A null or empty list is ignored; any other list is appended after the existing rows, so 3
     * rows plus 2 gives 5.
     */
    public void addItems(List<T> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public T getItem(int position) {
        // Out-of-range positions return null and do not throw.
        return (position >= 0 && position < items.size()) ? items.get(position)
                : null;
    }
}
