/*
 * Shows the challenge rankings as category tabs, building one ranking fragment per question box
 * from its ID and category ID. start launches the screen with a plain intent, and onCreate sets
 * the kick-out dialog title after the base class has been set up.
 */
package com.android.tiku.architect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.tiku.architect.common.base.BaseCategoryTabActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.frg.BrushRankListFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;

/**
 * 刷题名人榜二级页面
 */

public class NewBrushRankActivity extends BaseCategoryTabActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, NewBrushRankActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		showKickOutDialog("刷题挑战");
	}

	@Override
	protected BaseFragment createFragment(QuestionBox questionBox) {
		return BrushRankListFragment.newInstance(questionBox.getId(),
				questionBox.getCategory_id());
	}
}
