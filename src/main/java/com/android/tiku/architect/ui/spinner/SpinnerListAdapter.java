/*
 * Backs a list of IntentCourseCategory with plain TextViews built in code, one row per item
 * showing its name. A null list is replaced by an empty one, so data is never null.
 */
package com.android.tiku.architect.ui.spinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.tiku.architect.model.IntentCourseCategory;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the SpinnerView drop-down: one category name per row.
 */
public class SpinnerListAdapter extends BaseAdapter {

    private final Context context;
    private List<IntentCourseCategory> data;

    public SpinnerListAdapter(Context context, List<IntentCourseCategory> data) {
        this.context = context;
        // The list is kept as given, not copied, so the caller's later changes show once the
        // adapter is notified.
        this.data = data == null ? new ArrayList<IntentCourseCategory>() : data;
    }

    /**
     * Shows list (null: nothing) and redraws.
     */
    public void setData(List<IntentCourseCategory> list) {
        data = list == null ? new ArrayList<IntentCourseCategory>() : list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public IntentCourseCategory getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Padding, size and colour are set only when a row is created; a recycled row keeps them
        // and only its text changes.
        if (view == null) {
            view = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (12 * density);
            view.setPadding(pad, pad, pad, pad);
            view.setTextSize(15);
            view.setTextColor(context.getResources().getColor(R.color.view_text_dark));
        }
        view.setText(getItem(position).name);
        return view;
    }
}
