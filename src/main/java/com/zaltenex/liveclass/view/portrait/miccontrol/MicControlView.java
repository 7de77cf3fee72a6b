/*
 * Hosts the mic countdown popup: show builds a CountdownView inside a DynamicPopupWindow added to
 * the container, centres it horizontally on the anchor and starts counting. When the countdown
 * finishes, the popup is hidden and a SetMicOpenEvent(true) is posted on the RxBus. hide stops the
 * countdown ticks, and attach must run before destroy, which detaches the presenter and hides.
 */
package com.zaltenex.liveclass.view.portrait.miccontrol;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.DynamicPopupWindow;
import com.zaltenex.liveclass.flow.message.mic.SetMicOpenEvent;
import com.zaltenex.liveclass.widget.CommonPopupView;

public class MicControlView implements MicControlContract.View {

    private Context context;
    private View anchorView;
    private ViewGroup container;

    private DynamicPopupWindow popupWindow;
    private CountdownView countdownView;

    private MicControlContract.Presenter presenter;

    public MicControlView(Context context, View anchorView, ViewGroup container) {
        this.context = context;
        this.anchorView = anchorView;
        this.container = container;
    }

    public void attach(MicControlContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
        hide();
    }

    @Override
    public void show() {
        // Popup and countdown are built once and reused, so the popup is added to the container
        // only on the first show.
        if (popupWindow == null) {
            countdownView = new CountdownView(context);
            countdownView.setCallback(new CommonPopupView.Callback() {
                @Override
                public void onFinish() {
                    // Hides first, which also stops the countdown handler, then asks for the mic
                    // to be opened.
                    hide();

                    // 开麦
                    RxBus.getDefault().post(new SetMicOpenEvent(true));
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onClose() {

                }
            });

            popupWindow = new DynamicPopupWindow(context);
            popupWindow.setContentView(countdownView);
            container.addView(popupWindow);
        }

        popupWindow.showCenterHorizontal(anchorView, 0, 0);
        countdownView.start();
    }

    @Override
    public void hide() {
        if (popupWindow != null) {
            popupWindow.hide();
            countdownView.stop();
        }
    }
}
