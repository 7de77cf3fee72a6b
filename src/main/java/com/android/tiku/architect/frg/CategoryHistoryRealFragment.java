/*
 * A category tab fragment whose pages are HistoryRealFragment instances, one per QuestionBox.
 */
package com.android.tiku.architect.frg;

import com.android.tiku.architect.common.base.BaseCategoryTabFragment;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;

public class CategoryHistoryRealFragment extends BaseCategoryTabFragment {

    public static CategoryHistoryRealFragment setupCategoryPages() {
        CategoryHistoryRealFragment realExamFragment = new CategoryHistoryRealFragment();
        return realExamFragment;
    }

    @Override
    protected BaseFragment createFragment(QuestionBox q) {
        HistoryRealFragment historyRealFragment = HistoryRealFragment.newInstance();
        historyRealFragment.setBoxId(String.valueOf(q.getId()));
        return historyRealFragment;
    }
}
