/*
 * Base adapter for list-style views that keeps its rows in its own ArrayList, so subclasses only
 * build the row views. setItems copies the given list into that store and clear empties it; both
 * call notifyDataSetChanged so attached views redraw. getCount, getItem and getItemId all read the
 * same list.
 */
package com.android.tiku.architect.common.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象Adapter，加强可复用性
 */
public abstract class AbstractBaseAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * Holds the adapter's own copy of the rows, because setItems adds the caller's elements here
     * and does not keep the caller's list.
     */
    protected ArrayList<T> items = new ArrayList<T>();

    public AbstractBaseAdapter(Context context) {
        super();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null)
            this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions out of range, such as -1 or the row count, return null and do not throw.
        return (position >= 0 && position < items.size()) ? items.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when the rows before it change.
        return position;
    }
}
