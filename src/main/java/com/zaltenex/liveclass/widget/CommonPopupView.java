package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Content of a small prompt shown in a popup window: an inflated layout whose confirm and cancel
 * buttons report to the Callback. Subclasses (for example a countdown) fill the view themselves
 * and report through the protected callback.
 */
public class CommonPopupView extends FrameLayout {

    /**
     * Empty by default, so a host overrides only the events it needs.
     */
    public abstract static class Callback {
        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onFinish() {
        }

        public void onDismiss() {
        }

        public void onClose() {
        }
    }

    protected Callback callback;

    public CommonPopupView(Context context) {
        super(context);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Inflates layoutId into this view and wires the buttons; an id of 0 or missing in the layout
     * is skipped.
     */
    private void init(int layoutId, int confirmId, int cancelId) {
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        View confirmButton = confirmId != 0 ? view.findViewById(confirmId) : null;
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onConfirm();
                    }
                }
            });
        }
        View cancelButton = cancelId != 0 ? view.findViewById(cancelId) : null;
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }

    public static class Builder {
        private int layoutId;
        private int confirmId;
        private int cancelId;

        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setLayout(int layoutId) {
            return setLayoutId(layoutId);
        }

        public Builder setConfirmButtonId(int confirmId) {
            this.confirmId = confirmId;
            return this;
        }

        public Builder setConfirmId(int confirmId) {
            return setConfirmButtonId(confirmId);
        }

        public Builder setCancelButtonId(int cancelId) {
            this.cancelId = cancelId;
            return this;
        }

        public Builder setCancelId(int cancelId) {
            return setCancelButtonId(cancelId);
        }

        public CommonPopupView build(Context context) {
            CommonPopupView view = new CommonPopupView(context);
            view.init(layoutId, confirmId, cancelId);
            return view;
        }
    }
}
