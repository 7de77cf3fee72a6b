/*
 * Wraps an existing view as the control that reopens the side panel. The presenter toggles its
 * visibility, and a tap hides it and posts a SetSlideVisibilityEvent that SlidePresenter acts on.
 */
package com.zaltenex.liveclass.view.landscape.slide;

import android.view.View;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.slide.SetSlideVisibilityEvent;

public class SlideControlView implements SlideControlContract.View {
    private View rootView;
    private SlideControlContract.Presenter presenter;

    public SlideControlView(View view) {
        rootView =view;
        rootView.setClickable(true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The control hides immediately instead of waiting for the panel's visibility
                // event to reach the presenter.
                hideControl();
                RxBus.getDefault().post(new SetSlideVisibilityEvent(true, true));
            }
        });
    }

    public void setPresenter(SlideControlContract.Presenter presenter) {
        this.presenter = presenter;
        // setPresenter also attaches this view, and the presenter then hides the control at once.
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
    }

    @Override
    public void showControl() {
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideControl() {
        rootView.setVisibility(View.GONE);
    }
}
