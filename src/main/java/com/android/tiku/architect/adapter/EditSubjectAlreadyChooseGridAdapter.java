/*
 * Lays out chosen QuestionBox items as removable chips, each labelled "+ " followed by a short
 * name built from the box's category and its own name. Items come from the base adapter. The owner
 * registers an OnCloseViewClickListener and is told the adapter position of any chip whose close
 * button is tapped. The adapter itself does not remove anything.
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

public class EditSubjectAlreadyChooseGridAdapter extends AbstractBaseRecycleViewAdapter<QuestionBox> {


    /**
     * Callback for a tap on a chip's close view. The int is the chip's adapter position at the
     * moment of the tap.
     */
    public interface OnCloseViewClickListener {
        void onCloseClick(int position);
    }


    /**
     * May be null, in which case close taps do nothing. Setting a new listener replaces the old
     * one for every chip, including chips that are already bound.
     */
    public OnCloseViewClickListener closeListener;

    public void setCloseListener(OnCloseViewClickListener closeListener) {
        this.closeListener = closeListener;
    }

    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }


    public EditSubjectAlreadyChooseGridAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflateItem(parent, R.layout.item_detail_already_select_subject_layout);
        RecyclerView.ViewHolder holder = new EditSubjectItemDetailViewHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final EditSubjectItemDetailViewHolder viewHolder = (EditSubjectItemDetailViewHolder) holder;

        // getCategory takes an int, so the box's category id is narrowed from Long with intValue.
        // The category and the box name together give the label text.
        String shortName = Categories.getShortName(
                CategoriesStorage.getInstance().getCategory(items.get(position).getCategory_id().intValue()),
                items.get(position).getName());

        viewHolder.titleView.setText("+ " + shortName);
        // The position is read when the close is clicked, so a chip moved by dragging (moves are
        // not rebound) reports where it is now.
        viewHolder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onCloseClick(viewHolder.getAdapterPosition());
                }
            }
        });
    }


    /**
     * Holds the chip's label and close button, found by id once when the row is created.
     */
    public class EditSubjectItemDetailViewHolder extends RecyclerView.ViewHolder {


        public TextView titleView;
        public View closeView;

        public EditSubjectItemDetailViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_edit_subject_already_choose_view);
            closeView = itemView.findViewById(R.id.item_edit_subject_already_close_view);
        }
    }
}
