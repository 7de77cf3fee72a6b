/*
 * Builds the same dialog as CommonDialog on the same layout, except that its message view turns
 * web addresses into clickable links. Values set before onCreate are kept and applied by
 * initViews, which hides empty sections. A button click dismisses the dialog and reports 1 or 2.
 * The Builder sets only title and message, so a dialog built with it is not cancelable and has no
 * buttons unless the dialog's own setters are called before it is first shown.
 */
package com.zaltenex.liveclass.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltenex.liveclass.R;

public class CommonHtmlDialog extends Dialog {
    private TextView titleView;
    private View titleDivider;
    private TextView messageView;
    private LinearLayout contentPanel;
    private View buttonDivider;
    private FrameLayout customPanel;
    private FrameLayout customContainer;

    private CharSequence title;
    private CharSequence message;
    private View customView;

    private CharSequence leftButtonText;
    private CharSequence rightButtonText;
    private OnButtonClickListener leftListener;
    private OnButtonClickListener rightListener;
    protected Button leftButton;
    protected Button rightButton;

    public CommonHtmlDialog(Context context) {
        super(context, R.style.lc_common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_common_dialog);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The focus request does nothing when the left button is hidden, which is the case for a
        // Builder-made dialog with no button text set.
        leftButton.requestFocus();
    }

    /**
     * Does not call super. The text lands only in the title view, once initViews has found it.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    /**
     * After initViews, new text still passes through the autolink mask set there, so its web
     * addresses become links too.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(this.message);
        }
    }

    /**
     * Only initViews adds this view, so it must be set before the dialog is first shown or
     * created.
     */
    public void setCustomView(View view) {
        this.customView = view;
    }

    public void setLeftButtonText(CharSequence text) {
        this.leftButtonText = text;
        if (leftButton != null) {
            leftButton.setText(this.leftButtonText);
        }
    }

    public void setRightButtonText(CharSequence text) {
        this.rightButtonText = text;
        if (rightButton != null) {
            rightButton.setText(this.rightButtonText);
        }
    }

    public void setLeftButtonListener(OnButtonClickListener listener) {
        this.leftListener = listener;
    }

    public void setRightButtonListener(OnButtonClickListener listener) {
        this.rightListener = listener;
    }

    /**
     * Uses the same section rules as CommonDialog: an empty title, an empty message or a null
     * custom view hides its part, and the bottom panel goes when both button texts are empty.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.lc_common_dialog_tv_title);
        titleDivider = findViewById(R.id.lc_common_dialog_title_divider);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
            titleDivider.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }

        messageView = (TextView) findViewById(R.id.lc_common_dialog_tv_message);


        // Link movement is what makes tapping a URL span react. Without it the links would be
        // drawn but do nothing.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // The mask has to be set before the setText below, because autolinking happens when text
        // is set.
        messageView.setAutoLinkMask(Linkify.WEB_URLS);

        contentPanel = (LinearLayout) findViewById(R.id.lc_common_dialog_content_panel);
        if (TextUtils.isEmpty(message)) {
            contentPanel.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }

        customPanel = (FrameLayout) findViewById(R.id.lc_common_dialog_custom_panel);
        customContainer = (FrameLayout) findViewById(R.id.lc_common_dialog_custom);
        if (customView == null) {
            customPanel.setVisibility(View.GONE);
        } else {
            // Fills the container. addView throws if the view already has a parent.
            customContainer.addView(customView,
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        buttonDivider = findViewById(R.id.lc_common_dialog_divider);
        leftButton = (Button) findViewById(R.id.lc_comment_dialog_left_button);
        rightButton = (Button) findViewById(R.id.lc_comment_dialog_right_button);
        buttonDivider.setVisibility(View.GONE);

        if (TextUtils.isEmpty(leftButtonText)) {
            leftButton.setVisibility(View.GONE);
        } else {
            buttonDivider.setVisibility(View.VISIBLE);
            leftButton.setText(leftButtonText);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes first, then reports which = 1. Without a listener, the click only
                    // closes the dialog.
                    dismiss();
                    if (leftListener != null) {
                        leftListener.onButtonClick(CommonHtmlDialog.this, 1);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(rightButtonText)) {
            rightButton.setVisibility(View.GONE);
        } else {
            buttonDivider.setVisibility(View.VISIBLE);
            rightButton.setText(rightButtonText);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the left button, with which = 2.
                    dismiss();
                    if (rightListener != null) {
                        rightListener.onButtonClick(CommonHtmlDialog.this, 2);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(leftButtonText) && TextUtils.isEmpty(rightButtonText)) {
            findViewById(R.id.lc_common_dialog_bottom_panel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A listener type separate from CommonDialog's; which is 1 for left and 2 for right.
     */
    public interface OnButtonClickListener {
        void onButtonClick(CommonHtmlDialog dialog, int which);
    }

    /**
     * When filled by this Builder, only title and message are ever set, so apply copies just
     * those.
     */
    public static class CommonDialogParams {
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence leftButtonText;
        public CharSequence rightButtonText;
        public boolean cancelable;
        public OnButtonClickListener leftListener;
        public OnButtonClickListener rightListener;
        public View customView;

        public CommonDialogParams(Context context) {
            this.context = context;
        }

        public void apply(CommonHtmlDialog dialog) {
            if (this.title != null) {
                dialog.setTitle(this.title);
            }
            if (this.message != null) {
                dialog.setMessage(this.message);
            }
            if (this.customView != null) {
                dialog.setCustomView(this.customView);
            }
            if (this.leftButtonText != null) {
                dialog.setLeftButtonText(this.leftButtonText);
                dialog.setLeftButtonListener(this.leftListener);
            }
            if (this.rightButtonText != null) {
                dialog.setRightButtonText(this.rightButtonText);
                dialog.setRightButtonListener(this.rightListener);
            }
        }
    }

    public static class Builder {

        private final CommonDialogParams params;

        public Builder(Context context) {
            this.params = new CommonDialogParams(context);
        }

        public Builder setTitle(CharSequence title) {
            this.params.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.params.message = message;
            return this;
        }

        /**
         * cancelable is always false here, so back presses and outside touches do not cancel the
         * dialog.
         */
        public CommonHtmlDialog create() {
            CommonHtmlDialog commonDialog = new CommonHtmlDialog(
                    this.params.context);
            this.params.apply(commonDialog);
            commonDialog.setCancelable(this.params.cancelable);
            if (this.params.cancelable) {
                commonDialog.setCanceledOnTouchOutside(true);
            }
            return commonDialog;
        }

        /**
         * Builds and shows; the dialog's views are built on this first show.
         */
        public CommonHtmlDialog show() {
            CommonHtmlDialog commonDialog = create();
            commonDialog.show();
            return commonDialog;
        }
    }

}
