/*
 * Shows a popup near an anchor view asking to switch to landscape; it is built once, added to the
 * given container, and reshown centered horizontally on the anchor on each show. Confirming posts
 * a landscape orientation event, and cancelling hides the popup. destroy detaches the presenter
 * and hides the popup.
 */
package com.zaltenex.liveclass.view.portrait.whiteboardcontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ChangeScreenOrientationEvent;
import com.zaltenex.liveclass.widget.CommonPopupView;

public class WhiteboardControlView implements WhiteboardControlContract.View {
    private Context context;
    private View anchorView;
    private ViewGroup container;
    private WhiteboardControlContract.Presenter presenter;

    private DynamicPopupWindow popupWindow;

    public WhiteboardControlView(Context context, View anchorView, ViewGroup container) {
        this.context = context;
        this.anchorView = anchorView;
        this.container = container;
    }

    /**
     * Must run before destroy, which calls presenter.detachView.
     */
    public void attachPresenter(WhiteboardControlContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
        hideOrientationPrompt();
    }

    @Override
    public void showOrientationPrompt() {
        // Built on first show; later calls reuse the same popup, so it is added to the container
        // only once.
        if (popupWindow == null) {
            CommonPopupView popupView = new CommonPopupView.Builder()
                    .setLayout(R.layout.lc_dlg_switch_orientation)
                    .setConfirmId(R.id.lc_dialog_switch_orientation_yes)
                    .setCancelId(R.id.lc_dialog_switch_orientation_no)
                    .build(context);
            popupView.setCallback(new CommonPopupView.Callback() {
                @Override
                public void onCancel() {
                    hideOrientationPrompt();
                }

                @Override
                public void onConfirm() {
                    // Confirm posts the orientation change without hiding the popup; only cancel,
                    // the presenter and destroy call hideOrientationPrompt.
                    RxBus.getInstance().post(new ChangeScreenOrientationEvent(ScreenOrientation.Landscape));
                }

                @Override
                public void onDismiss() {

                }
            });

            popupWindow = new DynamicPopupWindow(context);
            popupWindow.setContentView(popupView);
            container.addView(popupWindow);
        }
        popupWindow.showCenterHorizontal(anchorView, 0, 0);
    }

    @Override
    public void hideOrientationPrompt() {
        // Does nothing before the first show, when no popup exists yet.
        if (popupWindow != null) {
            popupWindow.hide();
        }
    }
}
