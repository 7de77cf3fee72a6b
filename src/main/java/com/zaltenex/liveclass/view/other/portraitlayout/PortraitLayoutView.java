/*
 * Shows or hides two supplied Android views together according to screen orientation, driven by
 * the presenter that this object attaches itself to. setPresenter must run before release, since
 * release calls detachView on the stored presenter without a null check.
 */
package com.zaltenex.liveclass.view.other.portraitlayout;

import com.zaltenex.ghost.model.ScreenOrientation;

/**
 * <p>
 * PortraitLayout的View
 */
public class PortraitLayoutView implements PortraitLayoutContract.View {

    protected PortraitLayoutContract.Presenter presenter;

    private android.view.View primaryView, secondaryView;

    /**
     * Both views are kept by reference and always toggled as a pair.
     */
    public PortraitLayoutView(android.view.View primaryView, android.view.View secondaryView) {
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    public void setPresenter(PortraitLayoutContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        presenter.detachView();
    }

    @Override
    public void onOrientationChanged(ScreenOrientation orientation) {
        // Only Portrait makes the pair VISIBLE. Every other orientation uses GONE, so the views
        // also give up their layout space.
        if (orientation == ScreenOrientation.Portrait) {
            primaryView.setVisibility(android.view.View.VISIBLE);
            secondaryView.setVisibility(android.view.View.VISIBLE);
        } else {
            primaryView.setVisibility(android.view.View.GONE);
            secondaryView.setVisibility(android.view.View.GONE);
        }
    }
}
