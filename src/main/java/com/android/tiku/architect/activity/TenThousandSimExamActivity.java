package com.android.tiku.architect.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.tiku.architect.common.base.BaseCategoryTabActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.frg.SimulExamFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.daoyou.R;

/**
 * 万人模考: the simulated exam papers of each selected box of the exam, one tab per box. The title
 * comes from the extra "title" when given.
 */
public class TenThousandSimExamActivity extends BaseCategoryTabActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TenThousandSimExamActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        showKickOutDialog(TextUtils.isEmpty(title) ? getString(R.string.sim_exam_title) : title);
    }

    @Override
    protected BaseFragment createFragment(QuestionBox questionBox) {
        SimulExamFragment fragment = SimulExamFragment.newInstance();
        fragment.setBoxId(String.valueOf(questionBox.getId()));
        return fragment;
    }
}
