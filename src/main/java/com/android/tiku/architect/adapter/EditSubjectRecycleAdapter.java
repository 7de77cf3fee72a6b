/*
 * Drives the subject-editing screen as a list of exactly two rows. Row 0 shows the chosen boxes as
 * draggable chips, and row 1 shows a title and the remaining boxes. Both rows host their own
 * RecyclerView with a flow layout. Tapping a chip's close button moves the box from selectedBoxes
 * to remainBoxes, and tapping a remaining item moves it back. Each move calls
 * notifyDataSetChanged, which rebinds both rows and passes the updated lists to the inner
 * adapters. Dragging a chip reorders selectedBoxes in place through ItemTouchHelper, and
 * getSelectedBoxes exposes that list in its current order.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.activity.editsubject.OnRecyclerItemClickListener;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.ui.flowmanager.FlowLayoutManager;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 进入科目编辑页面的适配器
 */
public class EditSubjectRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The adapter's own lists. setData copies into them, and later moves and drags change only
     * these lists.
     */
    private List<QuestionBox> selectedBoxes = new ArrayList<>();
    private List<QuestionBox> remainBoxes = new ArrayList<>();
    private Context context;
    /**
     * Set when the AlreadyChooseViewHolder is constructed. It holds the helper of the latest such
     * holder, which the long-click handler uses to start a drag.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Title text for the remaining-items row. It stays null with the one-argument constructor.
     */
    private String title;

    public EditSubjectRecycleAdapter(Context context) {
        super();
        this.context = context;
    }

    public EditSubjectRecycleAdapter(Context context, String title) {
        this(context);
        this.title = title;
    }

    /**
     * Returns the live list, not a copy, so its order reflects any drag-sorting done so far.
     */
    public List<QuestionBox> getSelectedBoxes() {
        return selectedBoxes;
    }

    private View inflateItem(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // View types match getItemViewType. Type 0 is the chosen-chips row and type 1 is the
        // remaining-items row.
        switch (viewType) {
            case 0://already choose view
                View headView = inflateItem(parent, R.layout.item_already_choose_category);
                viewHolder = new AlreadyChooseViewHolder(headView);
                break;

            case 1://list view
                View footView = inflateItem(parent, R.layout.item_reamin_category_list);
                viewHolder = new RemainCategoryListViewHolder(footView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AlreadyChooseViewHolder) {

            AlreadyChooseViewHolder viewHolder = (AlreadyChooseViewHolder) holder;
            EditSubjectAlreadyChooseGridAdapter adapter = null;
            // The inner adapter is created only when the holder's RecyclerView has none yet. Later
            // binds reuse it, so the inner list keeps its state across rebinds.
            if (viewHolder.recyclerView.getAdapter() == null) {
                adapter = new EditSubjectAlreadyChooseGridAdapter(context);
                viewHolder.recyclerView.setAdapter(adapter);
            } else {
                adapter = (EditSubjectAlreadyChooseGridAdapter) viewHolder.recyclerView.getAdapter();
            }

            // The chip adapter is given the current selectedBoxes on every bind. This is how a
            // move made through either close listener reaches the chips.
            adapter.setItems(selectedBoxes);

            adapter.setCloseListener(new EditSubjectAlreadyChooseGridAdapter.OnCloseViewClickListener() {
                @Override
                public void onCloseClick(int position) {

                    // Takes the box out of selectedBoxes at the reported position, appends it to
                    // the end of remainBoxes, and rebinds both rows. For example, closing the chip
                    // at position 2 of [A,B,C] leaves [A,B] and adds C to the end of the remaining
                    // list.
                    QuestionBox reamin = selectedBoxes.get(position);
                    selectedBoxes.remove(position);
                    remainBoxes.add(reamin);
                    // Rebinding the whole outer adapter, not just one row, is what refreshes both
                    // inner grids, because each bind resets their items.
                    notifyDataSetChanged();
                }
            });
            adapter.notifyDataSetChanged();
        } else if (holder instanceof RemainCategoryListViewHolder) {

            RemainCategoryListViewHolder viewHolder = (RemainCategoryListViewHolder) holder;

            EditSubjectRemainListGridAdapter adapter = null;
            if (viewHolder.subRecycler.getAdapter() == null) {
                adapter = new EditSubjectRemainListGridAdapter(context);
                viewHolder.subRecycler.setAdapter(adapter);
            } else {
                adapter = (EditSubjectRemainListGridAdapter) viewHolder.subRecycler.getAdapter();
            }
            viewHolder.titleView.setText(title);
            // Like the chip row, the remaining grid gets the current remainBoxes on every bind.
            adapter.setItems(remainBoxes);
            adapter.setOnRemainItemViewClickListener(new EditSubjectRemainListGridAdapter.OnRemainItemViewClickListener() {
                @Override
                public void onRemainItemViewClick(int position) {

                    // The mirror of onCloseClick. The tapped remaining box is removed and appended
                    // to the end of selectedBoxes, so it becomes the last chip.
                    QuestionBox select = remainBoxes.get(position);
                    remainBoxes.remove(position);
                    selectedBoxes.add(select);
                    notifyDataSetChanged();
                }
            });

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Clears both lists and then copies the given boxes into them, so the caller's lists are never
     * changed by later moves or drags. A null argument leaves the matching list empty.
     */
    public void setData(List<QuestionBox> selectedBoxes, List<QuestionBox> remainingBoxes) {

        if (this.selectedBoxes != null) {
            this.selectedBoxes.clear();
        }
        if (this.remainBoxes != null) {
            this.remainBoxes.clear();
        }

        if (selectedBoxes != null) {
            assert this.selectedBoxes != null;
            this.selectedBoxes.addAll(selectedBoxes);
        }

        if (remainingBoxes != null) {
            assert this.remainBoxes != null;
            this.remainBoxes.addAll(remainingBoxes);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the chosen-chips row, and every other position uses the
        // remaining-items layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 2 even when both lists are empty. The rows are always there, and
        // only their inner grids vary in size.
        return 2;
    }

    public class AlreadyChooseViewHolder extends RecyclerView.ViewHolder {


        public RecyclerView recyclerView;

        // 拖动排序
        public AlreadyChooseViewHolder(View itemView) {

            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.already_choose_sub_recycler_view);
            // setAutoMeasureEnabled lets the inner RecyclerView take the height its chips need,
            // which matters because it sits inside a row of the outer list.
            RecyclerView.LayoutManager layoutManager = new FlowLayoutManager();
            layoutManager.setAutoMeasureEnabled(true);
            recyclerView.addItemDecoration(new GridDividerDecoration(context));
            recyclerView.setLayoutManager(layoutManager);


            recyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(recyclerView) {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh) {
                }

                @Override
                public void onItemLongClick(RecyclerView.ViewHolder vh) {

                    // A long press starts a drag only for chips past the first two layout
                    // positions. It also gives a 70 ms vibration as feedback.
                    if (vh.getLayoutPosition() != 0 && vh.getLayoutPosition() != 1) {
                        touchHelper.startDrag(vh);
                        Vibrator vibrator = (Vibrator) context.getApplicationContext()
                                .getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(70L);
                    }
                }
            });
            touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                    // Dragging is allowed in all four directions and the swipe flags are 0, so
                    // onSwiped is never called.
                    return makeMovementFlags(ItemTouchHelper.DOWN | ItemTouchHelper.UP
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcVH, RecyclerView.ViewHolder targetVH) {

                    // Moves the item one step at a time with adjacent swaps, so the items in
                    // between shift by one. For example, source 2 and target 5 swap (2,3), (3,4)
                    // and (4,5), which places the dragged box at index 5 and shifts the old 3..5
                    // down to 2..4.
                    int sourcePosition = srcVH.getAdapterPosition();
                    int targetPosition = targetVH.getAdapterPosition();
                    if (sourcePosition < targetPosition) {
                        for (int i = sourcePosition; i < targetPosition; i++) {
                            Collections.swap(selectedBoxes, i, i + 1);
                        }
                    } else {
                        for (int i = sourcePosition; i > targetPosition; i--) {
                            Collections.swap(selectedBoxes, i, i - 1);
                        }
                    }
                    // notifyItemMoved animates just this move without rebinding, which is why the
                    // chip close handler reads its position only when tapped.
                    AlreadyChooseViewHolder.this.recyclerView.getAdapter().notifyItemMoved(sourcePosition, targetPosition);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder vh, int direction) {

                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // The state is the idle value 0 when a drag ends. In that case no view is
                    // marked, and clearView resets the selected flag instead.
                    if (actionState != 0) {
                        viewHolder.itemView.setSelected(true);
                    }
                    super.onSelectedChanged(viewHolder, actionState);
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    super.clearView(recyclerView, viewHolder);

                    // Removes the dragged look once the drag has finished or been cancelled.
                    viewHolder.itemView.setSelected(false);
                }
            });
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Holds the title and the inner grid of remaining boxes. Like the chip grid, the inner grid
     * uses a flow layout that sizes itself to its content.
     */
    public class RemainCategoryListViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RecyclerView subRecycler;

        public RemainCategoryListViewHolder(View itemView) {

            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.remain_category_list_title_view);
            subRecycler = (RecyclerView) itemView.findViewById(R.id.remain_category_list_sub_recycler_view);
            RecyclerView.LayoutManager layoutManager = new FlowLayoutManager();
            layoutManager.setAutoMeasureEnabled(true);
            subRecycler.addItemDecoration(new GridDividerDecoration(context));
            subRecycler.setLayoutManager(layoutManager);
        }
    }


    /**
     * Gives every item the same margin on each side, so two neighbouring items end up twice that
     * margin apart.
     */
    private static class GridDividerDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridDividerDecoration(Context context) {

            // The spacing is worked out once per decoration, from DisplayUtils.dpToPx with 5f and
            // this context.
            this.spacing = DisplayUtils.dpToPx(context, 5f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            outRect.set(spacing, spacing, spacing, spacing);
        }
    }
}
