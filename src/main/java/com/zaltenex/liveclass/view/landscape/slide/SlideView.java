/*
 * A fragment for the landscape side panel that shows and hides the panel by sliding its root view
 * sideways instead of changing visibility. A translation of 0 shows it, and a translation equal to
 * the panel width pushes it off by that width. Each show or hide posts an
 * OnSlideVisibilityChangedEvent, which SlideControlPresenter uses to decide on the reopen control.
 * The close button hides the panel directly, without going through the presenter.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.slide.OnSlideVisibilityChangedEvent;

public class SlideView extends Fragment implements SlideContract.View {
    private SlideContract.Presenter presenter;
    private View rootView;

    /**
     * This is the pixel size of lc_landscape_side_width, read in onCreateView, and it is 0 before
     * that.
     */
    private float slideWidth;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_fragment_side, container, false);
        View closeBtn = view.findViewById(R.id.lc_l_btn_hide_side);

        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSlide(false);
            }
        });

        rootView = view;
        slideWidth = inflater.getContext().getResources()
                .getDimensionPixelSize(R.dimen.lc_landscape_side_width);
        // Both setPresenter and onCreateView attach this view. Until onCreateView runs, rootView
        // is null and show or hide requests do nothing.
        presenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();

        super.onDestroyView();
    }

    public void setPresenter(SlideContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
    }

    @Override
    public void showSlide(boolean animated) {
        // Before onCreateView, rootView is null, so the call posts no event and moves nothing.
        if (rootView != null) {
            RxBus.getDefault().post(new OnSlideVisibilityChangedEvent(true, false));
            rootView.setTranslationX(0);
        }
    }

    @Override
    public void hideSlide(boolean animated) {
        if (rootView != null) {
            RxBus.getDefault().post(new OnSlideVisibilityChangedEvent(false, false));
            rootView.setTranslationX(slideWidth);
        }
    }

    @Override
    public boolean isSlideShown() {
        // Any panel not pushed fully off counts as shown, so a translation of 100 with a width of
        // 300 returns true.
        return rootView != null && rootView.getTranslationX() < slideWidth;
    }
}
