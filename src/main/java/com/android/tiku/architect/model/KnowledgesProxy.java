package com.android.tiku.architect.model;

import android.content.Context;

import com.android.tiku.architect.common.ui.question.SolutionAnalysisLayout;
import com.android.tiku.architect.dataloader.QuestionDataLoader;
import com.android.tiku.architect.dataloader.base.DataFailType;
import com.android.tiku.architect.dataloader.base.IBaseLoadHandler;
import com.android.tiku.architect.net.request.base.IEnvironment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the knowledge points of one question once and shows them on every analysis layout added
 * to it. Layouts are held weakly, so a layout that is gone by the time the reply comes is skipped.
 */
public class KnowledgesProxy implements IEnvironment {

    private final long mQId;
    /**
     * Null until a reply arrives; an empty list means the question has no knowledge points.
     */
    private List<KnowledgePoint> mKnowledges;
    private boolean mLoading;
    private final List<WeakReference<SolutionAnalysisLayout>> mViews = new ArrayList<>();

    public KnowledgesProxy(long qId) {
        mQId = qId;
    }

    /**
     * Shows the points on view at once if they are loaded; otherwise keeps the view and starts the
     * load unless one is already running.
     */
    public void addView(SolutionAnalysisLayout view) {
        if (view == null) {
            return;
        }
        if (mKnowledges != null) {
            view.showKnowledges(mKnowledges);
            return;
        }
        mViews.add(new WeakReference<>(view));
        if (!mLoading) {
            load(view.getContext());
        }
    }

    private void load(Context context) {
        mLoading = true;
        QuestionDataLoader.getInstance().loadKnowledgePoints(context.getApplicationContext(), this, new IBaseLoadHandler() {
            @Override
            public void onDataBack(Object data) {
                mLoading = false;
                @SuppressWarnings("unchecked")
                List<KnowledgePoint> list = (List<KnowledgePoint>) data;
                mKnowledges = list == null ? new ArrayList<KnowledgePoint>() : list;
                showOnViews(mKnowledges);
            }

            @Override
            public void onDataFail(DataFailType failType) {
                mLoading = false;
                // DATA_EMPTY is an answer: the question has none. Other failures are not kept, so
                // the next addView asks again.
                if (failType == DataFailType.DATA_EMPTY) {
                    mKnowledges = new ArrayList<>();
                }
                showOnViews(new ArrayList<KnowledgePoint>());
            }
        }, mQId);
    }

    private void showOnViews(List<KnowledgePoint> knowledges) {
        List<WeakReference<SolutionAnalysisLayout>> views = new ArrayList<>(mViews);
        mViews.clear();
        for (WeakReference<SolutionAnalysisLayout> ref : views) {
            SolutionAnalysisLayout view = ref.get();
            if (view != null) {
                view.showKnowledges(knowledges);
            }
        }
    }

    @Override
    public String getEnvironmentTag() {
        return KnowledgesProxy.class.getSimpleName();
    }
}
