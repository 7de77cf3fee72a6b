/*
 * A category tab fragment whose pages are SimulExamFragment instances, one per QuestionBox.
 */
package com.android.tiku.architect.frg;

import com.android.tiku.architect.common.base.BaseCategoryTabFragment;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;

public class CategorySimulExamFragment extends BaseCategoryTabFragment {

    public static CategorySimulExamFragment setupCategoryPages() {
        return new CategorySimulExamFragment();
    }

    @Override
    protected BaseFragment createFragment(QuestionBox q) {
        SimulExamFragment e = SimulExamFragment.newInstance();
        e.setBoxId(String.valueOf(q.getId()));
        return e;
    }
}
