package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.tiku.architect.common.base.AbstractBaseAdapter;
import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.sp.EduPrefStore;
import com.android.tiku.daoyou.R;

import java.util.List;

/**
 * 试卷列表 (past papers, essence chapters) of one box. Each row tells whether its paper is locked
 * for this user, or is the one whose exercise was left unfinished; the stored record is read on
 * every draw, so notifyDataSetChanged shows a new one.
 */
public class HistoryRealAdapter extends AbstractBaseAdapter<PaperInfo> {

    private boolean hasPermission;
    private long boxId;

    public HistoryRealAdapter(Context context, boolean hasPermission, long boxId) {
        super(context);
        this.hasPermission = hasPermission;
        this.boxId = boxId;
    }

    public void setData(List<PaperInfo> papers) {
        setItems(papers);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_child, parent, false);
            convertView.findViewById(R.id.tv_child_subtitle).setVisibility(View.GONE);
        }
        PaperInfo paper = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_child_title)).setText(paper.name);
        String state;
        if (paper.is_lock == 1 && !hasPermission) {
            state = "未激活";
        } else if (String.valueOf(EduPrefStore.getPaperExerciseId(context, boxId, paper.type)).equals(paper.id)) {
            state = "继续做题";
        } else {
            state = "开始做题";
        }
        ((TextView) convertView.findViewById(R.id.tv_child_btn)).setText(state);
        return convertView;
    }
}
