/*
 * Shows each QuestionBox in items as a "+ name" chip in a RecyclerView, using the short name that
 * the box's category gives. onBindViewHolder looks the category up in CategoriesStorage by the
 * box's category id. A tap is handed back to the listener as the bound position.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseRecycleViewAdapter;
import com.android.tiku.architect.storage.CategoriesStorage;
import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

/**
 * Chips for the boxes not chosen yet. Tapping one is reported through remainItemViewClickListener,
 * whose owner moves the box to the chosen ones. The chips use the chosen chips' layout without
 * the close control.
 */
public class EditSubjectRemainListGridAdapter extends AbstractBaseRecycleViewAdapter<QuestionBox> {

    public interface OnRemainItemViewClickListener {
        void onRemainItemViewClick(int position);
    }

    private OnRemainItemViewClickListener remainItemViewClickListener;

    public EditSubjectRemainListGridAdapter(Context context) {
        super(context);
    }

    public void setOnRemainItemViewClickListener(OnRemainItemViewClickListener listener) {
        this.remainItemViewClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_detail_already_select_subject_layout, parent, false);
        return new RemainItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RemainItemViewHolder viewHolder = (RemainItemViewHolder) holder;
        QuestionBox box = items.get(position);
        // getCategory_id() is unboxed with intValue, so a box without a category id throws
        // NullPointerException here.
        String shortName = Categories.getShortName(
                CategoriesStorage.getInstance().getCategory(box.getCategory_id().intValue()), box.getName());
        viewHolder.titleView.setText("+ " + shortName);
        // The listener reports the position bound here. After items change, the owner must notify
        // the adapter so rows are rebound before the next tap.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remainItemViewClickListener != null) {
                    remainItemViewClickListener.onRemainItemViewClick(position);
                }
            }
        });
    }

    public class RemainItemViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;

        public RemainItemViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_edit_subject_already_choose_view);
            // Hidden once per created holder, so recycled chips stay without the close control.
            itemView.findViewById(R.id.item_edit_subject_already_close_view).setVisibility(View.GONE);
        }
    }
}
