/*
 * A fragment whose exit and landscape buttons post quit-confirmation and landscape-orientation
 * events on the RxBus. The buttons hide five seconds after the view is created or after being
 * shown again, and tapping the toolbar root toggles them. hideTimer holds the one pending
 * auto-hide; each scheduling cancels the previous one, and onDestroyView cancels it and detaches
 * the presenter.
 */
package com.zaltenex.liveclass.view.portrait.toolbar;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ChangeScreenOrientationEvent;
import com.zaltenex.liveclass.flow.message.activity.ConfirmQuitClassEvent;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ToolbarView extends Fragment implements View.OnClickListener, ToolbarContract.View {
    private ToolbarContract.Presenter presenter;

    private View exitButton;
    private View landscapeButton;

    private Subscription hideTimer;

    /**
     * Must be called before onCreateView, which attaches this view to the presenter.
     */
    public void attachPresenter(ToolbarContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void destroy() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.lc_p_fragment_toolbar, container, false);

        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending hide first, so a tap that hides the buttons leaves no stale
                // timer and a tap that shows them restarts the full five seconds.
                cancelAutoHide();
                if (isToolbarVisible()) {
                    hideButtons();
                } else {
                    showButtons();
                    scheduleAutoHide();
                }
            }
        });

        // 退出按钮
        exitButton = v.findViewById(R.id.lc_p_toolbar_btn_eixt);
        exitButton.setClickable(true);
        exitButton.setOnClickListener(this);
        // 横竖屏切换按钮
        landscapeButton = v.findViewById(R.id.lc_p_toolbar_btn_landscape);
        landscapeButton.setClickable(true);
        landscapeButton.setOnClickListener(this);

        // Attaching here and detaching in onDestroyView ties the presenter link to the fragment's
        // view lifetime rather than the fragment's own.
        presenter.attachView(this);
        scheduleAutoHide();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the timer so hideButtons does not run after the view is gone.
        cancelAutoHide();
        presenter.detachView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lc_p_toolbar_btn_eixt) {
            RxBus.getInstance().post(new ConfirmQuitClassEvent());
        } else if (id == R.id.lc_p_toolbar_btn_landscape) {
            RxBus.getInstance().post(new ChangeScreenOrientationEvent(ScreenOrientation.Landscape));
        }
    }

    /**
     * Visibility is read from the exit button alone, because show and hide always change both
     * buttons together.
     */
    private boolean isToolbarVisible() {
        return exitButton.getVisibility() == View.VISIBLE;
    }

    private void showButtons() {
        exitButton.setVisibility(View.VISIBLE);
        landscapeButton.setVisibility(View.VISIBLE);
    }

    private void hideButtons() {
        exitButton.setVisibility(View.GONE);
        landscapeButton.setVisibility(View.GONE);
    }

    private void scheduleAutoHide() {
        cancelAutoHide();
        // Emits once after five seconds; observeOn moves the hide to the main thread because the
        // timer fires on a background scheduler.
        hideTimer = Observable.timer(5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        hideButtons();
                    }
                });
    }

    private void cancelAutoHide() {
        if (hideTimer != null) {
            hideTimer.unsubscribe();
            hideTimer = null;
        }
    }
}
