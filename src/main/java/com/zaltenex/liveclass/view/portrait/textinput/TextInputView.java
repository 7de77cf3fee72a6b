/*
 * Shows a full-screen dialog for typing text for a portrait page and reports how it closed over
 * the RxBus. The presenter calls showTextInput, which creates the dialog once, reuses it, and sets
 * the page and prefilled text on each show. Tapping the top area or pressing back posts a Cancel
 * close event, while tapping send with non-empty text posts a Confirm event; both carry the page
 * and the current text. destroy detaches the presenter, dismisses and drops the dialog, and clears
 * the context.
 */
package com.zaltenex.liveclass.view.portrait.textinput;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.widget.BackKeyEditText;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OnPortraitTextInputCloseEvent;
import com.zaltenex.liveclass.model.PortraitPage;

public class TextInputView implements TextInputContract.View {
    private Context context;
    private TextInputContract.Presenter presenter;

    private TextInputDialog dialog;

    public TextInputView(Context context) {
        this.context = context;
    }

    /**
     * Must run before destroy, since destroy calls presenter.detachView.
     */
    public void attachPresenter(TextInputContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void destroy() {
        presenter.detachView();
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Removes the layout listener so the root view stops calling back into the dialog
            // being dropped.
            dialog.removeLayoutListener();
            dialog = null;
        }
        context = null;
    }

    @Override
    public void showTextInput(PortraitPage page, String text) {
        // Built on first show and reused afterwards, so setPage replaces the previous page on
        // every show.
        if (dialog == null) {
            dialog = new TextInputDialog(context);
        }
        dialog.show();
        // The page stored here is what close() attaches to the close event.
        dialog.setPage(page);
        dialog.setInputText(text);
    }

    private static class TextInputDialog extends Dialog implements View.OnClickListener, View.OnLayoutChangeListener {
        private View rootView;
        private View sendButton;
        private BackKeyEditText editText;

        private PortraitPage page;

        /**
         * Fills the window and resizes it for the soft keyboard, which is requested visible, then
         * wires the close area, send button, back key and layout listener.
         */
        public TextInputDialog(Context context) {
            super(context, R.style.lc_portrait_text_input_dialog);

            setContentView(R.layout.lc_p_fragment_text_input);

            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // 顶部区域, 点击关闭
            View button = findViewById(R.id.lc_p_text_input_top);
            button.setClickable(true);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true); // 关闭事件
                }
            });
            // 发送按钮
            sendButton = findViewById(R.id.lc_p_text_input_send);
            sendButton.setClickable(true);
            sendButton.setOnClickListener(this);
            // 编辑控件
            editText = (BackKeyEditText) findViewById(R.id.lc_p_text_input_edit);
            editText.setCallback(new BackKeyEditText.Callback() {
                @Override
                public void onBackKey() {
                    close(true); // 关闭事件
                }
            });

            // 根布局, 监听布局变化
            rootView = findViewById(R.id.lc_p_text_input_root);
            rootView.addOnLayoutChangeListener(this);
        }

        public void removeLayoutListener() {
            rootView.removeOnLayoutChangeListener(this);
        }

        public void setPage(PortraitPage page) {
            this.page = page;
        }

        public void setInputText(String text) {
            editText.setText(text);
        }

        /**
         * Dismisses first, then posts a close event whose reason follows cancelled (true gives
         * Cancel, false gives Confirm), with the text still in the field, so subscribers get the
         * typed text even on cancel.
         */
        private void close(boolean cancelled) {
            dismiss();

            if (cancelled) {
                RxBus.getInstance().post(new OnPortraitTextInputCloseEvent(
                                page, OnPortraitTextInputCloseEvent.Reason.Cancel, editText.getText().toString()
                        )
                );
            } else {
                RxBus.getInstance().post(new OnPortraitTextInputCloseEvent(
                                page, OnPortraitTextInputCloseEvent.Reason.Confirm, editText.getText().toString()
                        )
                );
            }
        }

        @Override
        public void onClick(View v) {
            // An empty field makes send do nothing, so a Confirm event always carries non-empty
            // text.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                close(false); // 确定事件
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }

    }
}
