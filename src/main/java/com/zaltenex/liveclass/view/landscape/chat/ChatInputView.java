/*
 * Full-screen chat input dialog that shows the soft keyboard, enables the send button only while
 * the trimmed text is non-empty, and passes the text to a ChatInputContract presenter on send. The
 * presenter's int result decides what happens next: some codes close the dialog and post a
 * ShowChatWarnMessageEvent on RxBus, while others show a tip and keep the dialog open for editing.
 * setPresenter must run before a send or a detachPresenter, since both dereference the presenter.
 * showInput opens or reuses the dialog, fills in the text and hint, then simulates a tap on the
 * field after a short delay.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.ghost.utils.TipUtils;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ShowChatWarnMessageEvent;

public class ChatInputView extends Dialog
        implements TextWatcher, View.OnClickListener, ChatInputContract.View {
    /**
     * Main-looper handler used only to post the delayed synthetic tap in showInput.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private ChatInputContract.Presenter presenter;

    public ChatInputView(Context context) {
        super(context, R.style.lc_ChatInputDialog);
    }

    /**
     * Attaches this view at once; must be called before the send button is used or detachPresenter
     * runs, as both use presenter without a null check.
     */
    public void setPresenter(ChatInputContract.Presenter presenter) {
        this.presenter = presenter;
        this.presenter.attachView(this);
    }

    @Override
    public void detachPresenter() {
        presenter.detachView();
    }

    private ImageButton cancelButton;
    private ImageButton sendButton;
    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CLog.info("LC:ChatInputView", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lc_fragment_chat_input);
        // MATCH_PARENT plus ADJUST_RESIZE let the layout shrink above the keyboard, and
        // STATE_VISIBLE asks for the keyboard when the window takes focus.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        sendButton = (ImageButton) findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.chat_edit_text);
        editText.addTextChangedListener(this);

        // Sets the initial enabled state; it has to come after both lookups, because
        // updateSendButton dereferences editText and sendButton.
        updateSendButton();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden first, while the dialog window and its focused view still exist
        // to supply a window token.
        hideKeyboard();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            cancelInput();
        } else if (id == R.id.btn_send) {
            sendMessage();
        }
    }

    private void cancelInput() {
        dismiss();
    }

    private void sendMessage() {
        String message = editText.getText().toString();

        // The untrimmed text is sent. Codes 0 to 3 and 7 close the dialog, 4 and 6 keep it open
        // with a tip so the text can be edited, and any other code is only logged. Code 0 passes
        // an empty warning, so nothing is posted for it.
        int result = presenter.sendMessage(message);
        if (result == 0) {
            dismissWithWarning("");
            return;
        }
        if (result == 1) {
            String toast = getContext().getString(R.string.lc_chat_limited);
            dismissWithWarning(toast);
            return;
        }
        if (result == 2) {
            String toast = getContext().getString(R.string.lc_chat_limited_me);
            dismissWithWarning(toast);
            return;
        }
        if (result == 3) {
            String toast = getContext().getString(R.string.lc_chat_time_limited, presenter.getTimeLimit());
            dismissWithWarning(toast);
            return;
        }
        if (result == 4) {
            String toast = getContext().getString(R.string.lc_chat_len_limited, presenter.getLengthLimit());
            showTip(toast);
            return;
        }
        if(result == 6) {
            String toast = getContext().getString(R.string.lc_chat_url_limited);
            showTip(toast);
            return;
        }
        if(result == 7) {
            String toast = getContext().getString(R.string.lc_chat_repeat_limited);
            dismissWithWarning(toast);
            return;
        } else {
            Log.w("LC:ChatInputView", "send msg fail resp: " + (result));
        }
    }

    private void showTip(String tip) {
        TipUtils.showTip(getContext(),tip);
    }

    /**
     * Posts the warning only when it is non-empty, then always dismisses, which also hides the
     * keyboard.
     */
    private void dismissWithWarning(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            RxBus.getDefault().post(new ShowChatWarnMessageEvent(tip));
        }
        dismiss();
    }

    private void hideKeyboard() {
        // Any of the three lookups can come back null; each null returns silently and leaves the
        // keyboard as it is.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;

        View currentFocus = getCurrentFocus();
        if (currentFocus == null) return;

        IBinder token = currentFocus.getWindowToken();
        if (token == null) return;

        imm.hideSoftInputFromWindow(token, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateSendButton();
    }

    private void updateSendButton() {
        // Whitespace-only text such as three spaces trims to length 0 and disables sending.
        sendButton.setEnabled(editText.getText().toString().trim().length() > 0);
    }

    @Override
    public boolean isInputShowing() {
        return isShowing();
    }

    @Override
    public void showInput(String defaultText, String hint) {
        // Dialog.show() runs onCreate on the first display, so editText exists before setText.
        // setText also fires afterTextChanged, which refreshes the send button.
        if (!isShowing()) {
            show();
        }
        editText.setText(defaultText);
        editText.setHint(hint);

        // 模拟一次点击输入框
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A down and an up at (0, 0), which are coordinates local to the EditText, imitate
                // a tap. They run 50 ms after show() on the main looper, so the events reach a
                // field that is already displayed.
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
                editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            }
        }, 50);
    }

    @Override
    public void hideInput() {
        // hide() only makes the window invisible. Views and text survive, and the next show()
        // reuses them without onCreate; unlike dismiss(), the keyboard is not explicitly hidden
        // here.
        if (isShowing()) {
            hide();
        }
    }
}
