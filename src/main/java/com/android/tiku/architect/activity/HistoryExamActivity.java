package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.tiku.architect.common.base.BaseCategoryTabActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.frg.HistoryRealFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

/**
 * 历年真题: the past papers of each selected box of the exam, one tab per box (the current box
 * first shown). The title comes from the extra "title" when given.
 */
public class HistoryExamActivity extends BaseCategoryTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        showKickOutDialog(TextUtils.isEmpty(title) ? getString(R.string.history_test_exam_paper) : title);
    }

    @Override
    protected BaseFragment createFragment(QuestionBox questionBox) {
        HistoryRealFragment fragment = HistoryRealFragment.newInstance();
        fragment.setBoxId(String.valueOf(questionBox.getId()));
        return fragment;
    }
}
