/*
 * Shows the wrong-question book as category tabs, with one chapter fragment per question box. A
 * successful homework submission, delivered through onEventMainThread, marks the chapters as
 * stale, and the next onResume tells the current fragment to reload them.
 */
package com.android.tiku.architect.activity;

import android.os.Bundle;

import com.android.tiku.architect.common.base.BaseCategoryTabActivity;
import com.android.tiku.architect.common.base.BaseFragment;
import com.android.tiku.architect.common.message.CommonMessage;
import com.android.tiku.architect.frg.WrongQuestionChapterFragment;
import com.android.tiku.architect.storage.bean.QuestionBox;
import com.android.tiku.architect.utils.LogUtils;
import com.android.tiku.daoyou.R;

/**
 * 错题本页面
 */
public class MyWrongQuestionActivity extends BaseCategoryTabActivity {

    /**
     * Set by events that may arrive while the screen is in the background. It is cleared only
     * after a fragment has actually refreshed, so a resume with no fragment leaves the request
     * pending.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showKickOutDialog(getString(R.string.wrong_question_book));
    }

    @Override
    protected BaseFragment createFragment(QuestionBox questionBox) {
        return WrongQuestionChapterFragment.newInstance(
                questionBox.getId(),
                questionBox.getCategory_id(),
                questionBox.getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            // The cast below relies on every tab fragment coming from createFragment.
            BaseFragment f = getEnvironment();
            if (f != null) {
                ((WrongQuestionChapterFragment) f).refreshChapters();
                needRefresh = false;
            }
        }
    }

    @Override
    public void onEventMainThread(CommonMessage msg) {
        LogUtils.d(this, "onEventMainThread msg=" + msg.type);
        switch (msg.type) {
            case ON_HOMEWORK_SUBMIT_SUCCESSFUL:
                setNeedRefresh(true);
                break;
        }
    }

    /**
     * Public, so other code can also request a refresh on the next resume.
     */
    public void setNeedRefresh(boolean bool) {
        needRefresh = bool;
    }
}
