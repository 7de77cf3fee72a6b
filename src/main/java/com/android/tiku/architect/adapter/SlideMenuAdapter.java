package com.android.tiku.architect.adapter;

import android.content.Context;

import com.android.tiku.architect.storage.bean.QuestionBox;

import java.util.List;

/**
 * 侧滑菜单的科目列表 of the old homes: the subject list with one current box.
 */
public class SlideMenuAdapter extends SelectSubjectAdapter {

    public SlideMenuAdapter(Context context, List<QuestionBox> questionBoxes) {
        super(context, questionBoxes);
    }

    public void setData(List<QuestionBox> questionBoxes) {
        setItems(questionBoxes);
    }

    /**
     * Makes the box at position the only selected one.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIsSelected(i == position);
        }
        notifyDataSetChanged();
    }
}
