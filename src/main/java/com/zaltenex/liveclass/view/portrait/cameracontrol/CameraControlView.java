/*
 * Shows an open-camera prompt as a popup inside the given container and hides it on request. The
 * presenter drives it through showOpenCameraPrompt and dismissPopup once setPresenter has attached
 * this view. The popup is built on first use and reused afterwards. Confirming hides it and posts
 * ShowPreviewEvent on the RxBus, while cancelling only hides it. In portrait the popup is centred
 * horizontally on primaryAnchor; otherwise it is centred on secondaryAnchor.
 */
package com.zaltenex.liveclass.view.portrait.cameracontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.flow.message.camera.ShowPreviewEvent;
import com.zaltenex.liveclass.widget.CommonPopupView;

/**
 * View of Camera Control
 */

public class CameraControlView implements CameraControlContract.View {
    private Context context;

    private View primaryAnchor;
    private View secondaryAnchor;
    private ViewGroup container;
    /**
     * Stays null until the first showOpenCameraPrompt call; from then on the same instance is
     * re-shown and hidden.
     */
    private DynamicPopupWindow popupWindow;

    private CameraControlContract.Presenter presenter;

    public CameraControlView(Context context, View primaryAnchor, View secondaryAnchor, ViewGroup container) {
        this.context = context;
        this.primaryAnchor = primaryAnchor;
        this.secondaryAnchor = secondaryAnchor;
        this.container = container;
    }

    /**
     * Attaching here is what lets the presenter forward permission events to this view; until then
     * those events are dropped.
     */
    public void setPresenter(CameraControlContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    /**
     * Destroy view and its presenter
     */
    @Override
    public void destroy() {
        // setPresenter must have run before destroy, because the presenter is used here without a
        // null check.
        this.presenter.detachView();

        // Hides the popup but leaves it added to the container.
        dismissPopup();
    }

    @Override
    public void showOpenCameraPrompt() {
        // Building and adding the popup only while it is null keeps a single popup in the
        // container, however many times the prompt is requested.
        if (popupWindow == null) {
            // Build the open-camera prompt on first use
            CommonPopupView popupView = new CommonPopupView.Builder()
                    .setLayoutId(R.layout.lc_dlg_open_camera)
                    .setConfirmButtonId(R.id.lc_dialog_open_camera_yes)
                    .setCancelButtonId(R.id.lc_dialog_open_camera_no)
                    .build(context);
            popupView.setCallback(new CommonPopupView.Callback() {
                @Override
                public void onCancel() {
                    dismissPopup();
                }

                // Confirming hides the prompt and asks for the camera preview.
                @Override
                public void onConfirm() {
                    dismissPopup();
                    // Publish event to show the camera preview
                    RxBus.getDefault().post(new ShowPreviewEvent());
                }

                // Nothing happens on dismiss; showing and hiding are driven only by this class and
                // the presenter.
                @Override
                public void onDismiss() {

                }
            });
            popupWindow = new DynamicPopupWindow(context);
            popupWindow.setContentView(popupView);
            // Added to the container once, at creation; later prompts only change where it is
            // shown.
            container.addView(popupWindow);
        }
        // Anchor the prompt according to the current orientation
        if (Orientation.isPortrait()) {
            popupWindow.showCenterHorizontal(primaryAnchor, 0, 0);
        } else {
            popupWindow.showCentered(secondaryAnchor, 0, 0);
        }
    }

    @Override
    public void dismissPopup() {
        // Does nothing if the prompt has never been shown.
        if (popupWindow != null) {
            popupWindow.hide();
        }
    }
}
