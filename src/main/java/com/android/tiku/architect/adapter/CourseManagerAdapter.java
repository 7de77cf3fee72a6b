/*
 * Feeds an ExpandableListView for course management, with one group per Categories entry and
 * children taken from the QuestionBox list keyed by that category's id. Rows are inflated once and
 * reused through holders stored in the view tags. Each child row shows a permission icon and, when
 * selected, a highlighted label with an active mark. toggleSelected changes the isSelected flags
 * held in the shared map and then redraws the list, and getQuestionBoxes hands that same map back
 * to the caller.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tiku.architect.storage.bean.Categories;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

import java.util.List;
import java.util.Map;

/**
 * 管理页 网课管理列表数据
 */
public class CourseManagerAdapter extends BaseExpandableListAdapter {

    /**
     * Group order comes from this list. Its ids are the keys used to find each group's children in
     * questionBoxes.
     */
    private List<Categories> categories;
    /**
     * Maps a category id to its boxes. A category with no entry counts as having no children.
     */
    private Map<Long, List<QuestionBox>> questionBoxes;
    private LayoutInflater inflater;

    public CourseManagerAdapter(Context context, List<Categories> categories, Map<Long, List<QuestionBox>> questionBoxes) {
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
        this.questionBoxes = questionBoxes;
    }

    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A category id that has no list in the map gives a child count of 0, so that group
        // expands to nothing.
        return questionBoxes.get(categories.get(groupPosition).getId()) != null ? questionBoxes.get(categories.get(groupPosition).getId()).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only called for positions within getChildrenCount, so the list for this group is present
        // whenever a child exists.
        return questionBoxes.get(categories.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, and hasStableIds returns false, so the list does not keep
        // expansion or selection by id when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return buildGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return buildChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View buildGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object object = getGroup(groupPosition);
        String groupText = ((Categories) object).getName();
        ViewHolder groupViewHolder;
        if (convertView == null) {
            // Inflating with a null parent ignores the layout root's layout params. The holder is
            // kept in the tag so recycled group views skip findViewById.
            convertView = inflater.inflate(R.layout.item_course_group, null);
            groupViewHolder = new ViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (ViewHolder) convertView.getTag();
        }
        groupViewHolder.groupText.setText(groupText);
        // The arrow is set on every call because a recycled group view may come from a group in
        // the other expansion state.
        if (isExpanded)
            groupViewHolder.arrowView.setImageResource(R.mipmap.setting_coursemanager_expanded);
        else
            groupViewHolder.arrowView.setImageResource(R.mipmap.setting_coursemanager_unexpanded);
        return convertView;
    }

    private View buildChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Object object = getChild(groupPosition, childPosition);
        String text = ((QuestionBox) object).getName();
        ChildViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_manager, null);
            holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
            // A recycled view with no holder in its tag is not reused. A fresh row is inflated
            // instead, so holder is never null past this point.
            if (holder == null) {
                convertView = inflater.inflate(R.layout.item_course_manager, null);
                holder = new ChildViewHolder(convertView);
                convertView.setTag(holder);
            }
        }
        holder.textView.setText(text);

        // Looks up the same box that getChild returned above, this time typed as QuestionBox for
        // the permission and selection checks.
        QuestionBox questionBox = questionBoxes.get(categories.get(groupPosition).getId()).get(childPosition);
        // Permission 0 hides the icon and 1 or 2 show one of two menu icons. Any other value
        // leaves the icon as the recycled row had it.
        switch (questionBox.getPermission()) {
            case 0:
                holder.arrowView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(R.mipmap.menu_active);
                break;
            case 2:
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setImageResource(R.mipmap.menu_inactive);
                break;
        }

        // Both branches set the color and the active mark, so a recycled row that was selected
        // before is reset.
        boolean isSelected = questionBox.getIsSelected();
        if (isSelected) {
            holder.textView.setTextColor(convertView.getContext().getResources().getColor(R.color.main_blue_0b86e5));
            holder.activeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.textView.setTextColor(Color.parseColor("#000000"));
            holder.activeIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Clears isSelected on every box in every other group, then flips the flag of the chosen box.
     * Boxes in the same group keep their flags. For example, if group 0 child 1 is selected and
     * group 1 child 0 is toggled, group 0 is cleared and group 1 child 0 becomes selected.
     * Toggling that box again deselects it.
     */
    public void toggleSelected(int groupPosition, int childPosition) {
        int length = categories.size();
        for (int i = 0; i < length; i++) {
            if (i == groupPosition) {
                continue;
            }
            List<QuestionBox> boxes = questionBoxes.get(categories.get(i).getId());
            // Categories with no list, or an empty one, have nothing to clear.
            if (boxes == null || boxes.size() == 0) {
                continue;
            }
            for (QuestionBox questionBox : boxes) {
                if (questionBox != null) {
                    questionBox.setIsSelected(false);
                }
            }
        }
        if (questionBoxes.get(categories.get(groupPosition).getId()).get(childPosition).getIsSelected()) {
            questionBoxes.get(categories.get(groupPosition).getId()).get(childPosition).setIsSelected(false);
        } else {
            questionBoxes.get(categories.get(groupPosition).getId()).get(childPosition).setIsSelected(true);
        }

        // Redraws every row so that the cleared and flipped flags appear at once.
        notifyDataSetChanged();
    }

    /**
     * Returns the same map the adapter reads from, not a copy, so changes made through it show on
     * the next redraw.
     */
    public Map<Long, List<QuestionBox>> getQuestionBoxes() {
        return this.questionBoxes;
    }

    /**
     * Holder for group rows. It caches the title and the expand arrow.
     */
    private class ViewHolder {
        TextView groupText;
        ImageView arrowView;

        public ViewHolder(View convertView) {
            groupText = (TextView) convertView.findViewById(R.id.group_text);
            arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
        }
    }

    /**
     * Holder for child rows. It caches the label, the permission icon and the active mark.
     */
    private class ChildViewHolder {
        TextView textView;
        ImageView arrowView;
        ImageView activeIcon;

        public ChildViewHolder(View convertView) {
            activeIcon = (ImageView) convertView.findViewById(R.id.img_active);
            textView = (TextView) convertView.findViewById(R.id.ttx_text);
            arrowView = (ImageView) convertView.findViewById(R.id.img_arrow);
        }
    }
}
