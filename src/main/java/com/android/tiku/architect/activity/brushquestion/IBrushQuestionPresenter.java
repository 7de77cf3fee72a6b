/*
 * Contract between the brushing screen and its presenter: the view supplies a context, two load
 * handlers and an environment, while the presenter loads a batch of questions and submits a
 * brushing report.
 */
package com.android.tiku.architect.activity.brushquestion;

import android.content.Context;

import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;

public interface IBrushQuestionPresenter {

    interface IBrushQuestionView {
        Context getContext();

        IBaseLoadHandler getDataLoadHandler();

        IBaseLoadHandler getSecondLoadHandler();

        IEnvironment getEnvironment();
    }

    void loadBrushQuestions(long classId, long subjectId, String brushCount);

    void loadBrushReport(long totalAmount, long errorAmount, long effectivelyTime,
                         long classId, String brushType);
}
