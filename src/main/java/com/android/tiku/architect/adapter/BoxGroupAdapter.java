/*
 * Backs an expandable list with two parallel lists: boxes gives the group rows and groups gives
 * each box's children, and setData swaps both at once and redraws. Subclasses only supply
 * bindChild, which getChildView calls with the row's three text views, the box and the child item.
 * The button listener is set here, so a tap reports the group and child positions. Ids are plain
 * positions and are declared unstable.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程 lists: one group per question box, its items (courses, papers) as children. Each child
 * row has a title, a subtitle and a button whose taps go to OnChildBtnClickListener.
 */
public abstract class BoxGroupAdapter<T> extends BaseExpandableListAdapter {

    public interface OnChildBtnClickListener {
        void onChildBtnClick(View v, int groupPosition, int childPosition);
    }

    protected Context context;
    private LayoutInflater inflater;
    /**
     * Both lists start empty, so the counts are 0 before setData. The lists must stay the same
     * length, because getChildrenCount indexes groups with a group position taken from boxes.
     */
    private List<QuestionBox> boxes = new ArrayList<>();
    private List<List<T>> groups = new ArrayList<>();
    private OnChildBtnClickListener onChildBtnClickListener;

    public BoxGroupAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * groups.get(i) holds the items of boxes.get(i).
     */
    public void setData(List<QuestionBox> boxes, List<List<T>> groups) {
        // The caller's lists are kept as they are, not copied. Passing null makes getGroupCount
        // throw NullPointerException.
        this.boxes = boxes;
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setOnChildBtnClickListener(OnChildBtnClickListener listener) {
        this.onChildBtnClickListener = listener;
    }

    public QuestionBox getQuestionBox(int groupPosition) {
        return boxes.get(groupPosition);
    }

    /**
     * Fills title, subtitle and button of the child row showing item of box.
     */
    protected abstract void bindChild(TextView title, TextView subtitle, TextView button, QuestionBox box, T item);

    @Override
    public int getGroupCount() {
        return boxes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public QuestionBox getGroup(int groupPosition) {
        return boxes.get(groupPosition);
    }

    @Override
    public T getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, child 0 of every group gets id 0. Because
        // hasStableIds returns false, the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled group rows already have the arrow hidden, so only new ones need it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_group, parent, false);
            // Groups are always open, so they carry no arrow.
            convertView.findViewById(R.id.img_arrow).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.group_text)).setText(getGroup(groupPosition).getName());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_child, parent, false);
        }
        TextView button = (TextView) convertView.findViewById(R.id.tv_child_btn);
        bindChild((TextView) convertView.findViewById(R.id.tv_child_title),
                (TextView) convertView.findViewById(R.id.tv_child_subtitle), button,
                getGroup(groupPosition), getChild(groupPosition, childPosition));
        // Each bind sets a new listener that captures this row's positions and replaces the one
        // from the row's earlier use. With no listener set, taps do nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildBtnClickListener != null) {
                    onChildBtnClickListener.onChildBtnClick(v, groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }
}
