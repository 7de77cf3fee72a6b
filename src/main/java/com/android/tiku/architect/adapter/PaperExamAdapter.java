/*
 * Binds each paper row under its question box to the paper name, a hidden subtitle and a button.
 * The button reads continue or start, depending on an exercise id stored per box and paper type.
 */
package com.android.tiku.architect.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.tiku.architect.model.PaperInfo;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.storage.sp.EduPrefStore;

/**
 * 我的试卷: the user's papers under their boxes; a paper whose exercise was left unfinished offers
 * to go on.
 */
public class PaperExamAdapter extends BoxGroupAdapter<PaperInfo> {

    public PaperExamAdapter(Context context) {
        super(context);
    }

    public PaperInfo getPaperInfo(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    @Override
    protected void bindChild(TextView title, TextView subtitle, TextView button, QuestionBox box, PaperInfo item) {
        title.setText(item.name);
        subtitle.setVisibility(View.GONE);
        // The stored id for this box and paper type is compared as text with the paper's id. For
        // example, stored 123 and item.id "123" match, which marks this paper's exercise as
        // unfinished.
        boolean unfinished = String.valueOf(EduPrefStore.getPaperExerciseId(context, box.getId(), item.type)).equals(item.id);
        button.setText(unfinished ? "继续做题" : "开始做题");
    }
}
