/*
 * An entry page for simulated exams or past real exams, chosen by the intent's "type" extra. That
 * type picks both the layout to inflate and the id of its select button. A click on the back arrow
 * finishes the activity, and a click on the select button opens the matching exam list.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.tiku.architect.common.base.BaseActivity;
import com.android.tiku.architect.utils.ActUtils;
import com.android.tiku.daoyou.R;

/**
 * 模拟考试与历年真题引导页
 *
 */
public class FivePapersActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.iv_five_back)
    ImageView mIvFiveBack;

    View selectButton;

    // 0: simulated exam, 1: past real exams
    private int paperType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the simulated-exam page.
        paperType = getIntent().getIntExtra("type", 0);
        // The layout must be set before binding and before the select button is looked up.
        setContentView(getEnvironment());
        ButterKnife.bind(this);
        getDataLoadHandler();
        bindListeners();
    }

    private
    int getEnvironment() {
        // Any type other than 0 gets the real-exam layout.
        return paperType == 0 ? R.layout.act_five_simulate : R.layout.act_five_real;
    }

    private void getDataLoadHandler() {
        selectButton = findViewById(getSelectButtonId());
    }

    private void bindListeners() {
        mIvFiveBack.setOnClickListener(this);
        selectButton.setOnClickListener(this);
    }

    private
    int getSelectButtonId() {
        // Must match the layout chosen in getEnvironment, or findViewById returns null and setting
        // its listener fails.
        return paperType == 0 ? R.id.btn_five_simulate : R.id.btn_five_real;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_five_back) {
            this.finish();
        } else if (v.getId() == getSelectButtonId() && paperType == 0) {
            ActUtils.toSimulExamAct(this, "模拟考试", true);
        }else if (v.getId() == getSelectButtonId() && paperType == 1){
            ActUtils.toHistoryRealAct(this,"历年真题",true);
        }
    }
}
