/*
 * Passes the activity's two requests to the shared QuestionDataLoader, along with the view's
 * context and environment. The question load reports back through the view's data handler and the
 * report submission through its second handler.
 */
package com.android.tiku.architect.activity.brushquestion;

import com.android.tiku.architect.dataloader.QuestionDataLoader;

public class BrushQuestionPresenter implements IBrushQuestionPresenter {

    private IBrushQuestionPresenter.IBrushQuestionView view;

    public BrushQuestionPresenter(IBrushQuestionPresenter.IBrushQuestionView v) {
        view = v;
    }

    @Override
    public void loadBrushQuestions(long boxId, long techId, String services) {
        QuestionDataLoader.getInstance().loadBrushQuestions(view.getContext(), view.getEnvironment(), view.getDataLoadHandler(), boxId, techId, services);
    }

    @Override
    public void loadBrushReport(long boxId, long techId, long startTime, long endTime, String answers) {
        // The answers argument is the JSON string built by the activity from the submitted
        // wrappers.
        QuestionDataLoader.getInstance().loadBrushReport(view.getContext(), view.getEnvironment(), view.getSecondLoadHandler(), boxId, techId, startTime, endTime, answers);
    }
}
