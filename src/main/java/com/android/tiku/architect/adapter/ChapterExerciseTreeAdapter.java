package com.android.tiku.architect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.model.view.ExerciseTreeModel;
import com.android.tiku.daoyou.R;
import com.zaltenex.ghost.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 章节练习的章节/知识点树. Each row is a visible Node whose obj is the
 * ExerciseTreeModel.ChapterOrKnowledge it shows. Tapping a row with children opens or closes it;
 * the action button of a row, or a tap on a row without children, is passed to onAction.
 */
public class ChapterExerciseTreeAdapter extends BaseAdapter {

    /**
     * Gets the action of a row: practise that chapter or knowledge point.
     */
    public interface OnPracticeClickListener {
        void onPracticeClick(ExerciseTreeModel.ChapterOrKnowledge item, int position);
    }

    /**
     * Gets the action of a row in trees whose rows lead elsewhere (WrongQuestionChapterAdapter).
     */
    public interface OnTreeNodeClickListener {
        void onTreeNodeClick(Node node, int position);
    }

    protected Context context;
    private LayoutInflater inflater;
    /**
     * Nodes above this level start expanded; 0 shows only the roots.
     */
    private int defaultExpandLevel;
    private List<Node> roots = new ArrayList<>();
    private List<Node> visibleNodes = new ArrayList<>();
    /**
     * Id of the chapter or knowledge point of the saved homework; 0 for none.
     */
    protected int currentChapterId;
    protected OnPracticeClickListener onPracticeClickListener;
    protected OnTreeNodeClickListener onTreeNodeClickListener;

    public ChapterExerciseTreeAdapter(final ListView listView, Context context, int defaultExpandLevel) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.defaultExpandLevel = defaultExpandLevel;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index >= visibleNodes.size()) {
                    return;
                }
                Node node = visibleNodes.get(index);
                if (node.isLeaf()) {
                    onAction(node, index);
                } else {
                    node.setExpand(!node.isExpand());
                    updateVisibleNodes();
                }
            }
        });
    }

    public void setCurrentChapterId(int currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public void setOnPracticeClickListener(OnPracticeClickListener listener) {
        this.onPracticeClickListener = listener;
    }

    public void setOnTreeNodeClickListener(OnTreeNodeClickListener listener) {
        this.onTreeNodeClickListener = listener;
    }

    /**
     * Replaces the tree; only the levels below defaultExpandLevel start open. A null list throws
     * NullPointerException, which the screens turn into their error page.
     */
    public void setTreeModels(List<ExerciseTreeModel> models) {
        roots = toNodes(models, null);
        updateVisibleNodes();
    }

    /**
     * Replaces the tree with fresh counts; the nodes that were there stay open or closed as they
     * were, new ones take the default.
     */
    public void refreshTreeModels(List<ExerciseTreeModel> models) {
        Map<String, Boolean> expanded = new HashMap<>();
        collectExpanded(roots, expanded);
        roots = toNodes(models, null);
        expand(roots, expanded);
        updateVisibleNodes();
    }

    private List<Node> toNodes(List<ExerciseTreeModel> models, Node parent) {
        List<Node> nodes = new ArrayList<>();
        for (ExerciseTreeModel model : models) {
            ExerciseTreeModel.ChapterOrKnowledge data = model.data;
            // Chapters and knowledge points are numbered apart, so the type is part of the id.
            Node node = new Node((data.isKnowledge() ? "k" : "c") + data.id,
                    parent == null ? null : parent.getId(), data.name, data);
            if (parent != null) {
                parent.addChild(node);
            }
            toNodes(model.children, node);
            node.setExpand(node.getLevel() < defaultExpandLevel);
            nodes.add(node);
        }
        return nodes;
    }

    private void collectExpanded(List<Node> nodes, Map<String, Boolean> expanded) {
        for (Node node : nodes) {
            expanded.put(node.getId(), node.isExpand());
            collectExpanded(node.getChildren(), expanded);
        }
    }

    private void expand(List<Node> nodes, Map<String, Boolean> expanded) {
        for (Node node : nodes) {
            Boolean state = expanded.get(node.getId());
            if (state != null) {
                node.setExpand(state);
            }
            expand(node.getChildren(), expanded);
        }
    }

    private void updateVisibleNodes() {
        visibleNodes.clear();
        addVisible(roots);
        notifyDataSetChanged();
    }

    private void addVisible(List<Node> nodes) {
        for (Node node : nodes) {
            visibleNodes.add(node);
            if (node.isExpand()) {
                addVisible(node.getChildren());
            }
        }
    }

    /**
     * The action button, or a tap on a leaf: starts the practice of that chapter or knowledge
     * point.
     */
    protected void onAction(Node node, int position) {
        if (onPracticeClickListener != null) {
            onPracticeClickListener.onPracticeClick((ExerciseTreeModel.ChapterOrKnowledge) node.getObj(), position);
        }
    }

    /**
     * Fills the count and the action button; the row of the saved homework offers to go on.
     */
    protected void bindCounts(ViewHolder holder, ExerciseTreeModel.ChapterOrKnowledge item, boolean current) {
        holder.count.setText(item.done_total + "/" + item.question_total);
        holder.action.setText(current ? "继续练习" : "练习");
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Node getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chapter_tree, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Node node = getItem(position);
        ExerciseTreeModel.ChapterOrKnowledge item = (ExerciseTreeModel.ChapterOrKnowledge) node.getObj();
        boolean current = item.id != null && item.id.intValue() == currentChapterId;

        convertView.setPadding(DisplayUtils.dip2px(context, 16 + 20 * node.getLevel()), convertView.getPaddingTop(),
                convertView.getPaddingRight(), convertView.getPaddingBottom());
        if (node.isLeaf()) {
            holder.arrow.setVisibility(View.INVISIBLE);
        } else {
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setImageResource(node.isExpand() ? R.mipmap.setting_coursemanager_expanded
                    : R.mipmap.setting_coursemanager_unexpanded);
        }
        holder.name.setText(item.name);
        holder.name.setTextColor(current ? context.getResources().getColor(R.color.main_blue_0b86e5) : Color.parseColor("#333333"));
        bindCounts(holder, item, current);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction(node, position);
            }
        });
        return convertView;
    }

    protected static class ViewHolder {
        ImageView arrow;
        TextView name;
        TextView count;
        TextView action;

        ViewHolder(View convertView) {
            arrow = (ImageView) convertView.findViewById(R.id.iv_tree_arrow);
            name = (TextView) convertView.findViewById(R.id.tv_tree_name);
            count = (TextView) convertView.findViewById(R.id.tv_tree_count);
            action = (TextView) convertView.findViewById(R.id.tv_tree_action);
        }
    }
}
