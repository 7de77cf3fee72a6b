/*
 * Forwards rank-list requests for a box and type to QuestionDataLoader, passing the view's context
 * and both of its environment objects.
 */
package com.android.tiku.architect.activity.brushquestion;

import com.android.tiku.architect.dataloader.QuestionDataLoader;

public class BrushRankListPresenter implements IBrushRankListPrestener {
    private IBrushRankView view;

    public BrushRankListPresenter(IBrushRankView view) {
        this.view = view;
    }

    @Override
    public void loadRankList(long boxId, int type) {
        QuestionDataLoader.getInstance().loadBrushRankList(view.getContext(), view.getEnvironment2(), view.getEnvironment(), boxId, type);
    }
}
