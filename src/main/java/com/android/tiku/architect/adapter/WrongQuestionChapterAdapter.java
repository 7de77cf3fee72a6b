package com.android.tiku.architect.adapter;

import android.content.Context;
import android.widget.ListView;

import com.android.tiku.architect.common.ui.tree.Node;
import com.android.tiku.architect.model.view.ExerciseTreeModel;

/**
 * 错题本的章节/知识点树: the chapter tree with each row's wrong-question count. The action of a
 * row goes to OnTreeNodeClickListener, whose screen offers to practise or to view the wrong
 * questions of that node.
 */
public class WrongQuestionChapterAdapter extends ChapterExerciseTreeAdapter {

    public WrongQuestionChapterAdapter(ListView listView, Context context, int defaultExpandLevel) {
        super(listView, context, defaultExpandLevel);
    }

    @Override
    protected void onAction(Node node, int position) {
        if (onTreeNodeClickListener != null) {
            onTreeNodeClickListener.onTreeNodeClick(node, position);
        }
    }

    @Override
    protected void bindCounts(ViewHolder holder, ExerciseTreeModel.ChapterOrKnowledge item, boolean current) {
        holder.count.setText("错题 " + item.err_total);
        holder.action.setText("错题");
    }
}
