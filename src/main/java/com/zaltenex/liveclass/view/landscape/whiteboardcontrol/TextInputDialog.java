/*
 * Builds a dialog in code, with no layout file, holding a multi-line text field above cancel and
 * OK buttons, and reports the text to one Listener tagged with the mode passed to show(int,
 * String). show fills the field while the filling flag is set, so the TextWatcher stays quiet,
 * then opens the dialog; later edits reach onTextChanged. The cancel button and back go through
 * the OnCancelListener to onCancel, while OK dismisses first and then calls onConfirm, so a
 * confirm never also reports a cancel.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Dialog asking for the text of a whiteboard text box. The mode given to show is handed back with
 * every change, the cancel and the confirm; confirm and cancel close the dialog.
 */
public class TextInputDialog extends Dialog {

    public interface Listener {
        void onTextChanged(int mode, String text);

        void onCancel(int mode, String text);

        void onConfirm(int mode, String text);
    }

    private EditText editText;
    private Listener listener;
    private int mode;
    /**
     * Set while show() fills the text, so that filling is not reported as typing.
     */
    private boolean filling = false;

    public TextInputDialog(Context context) {
        super(context);
        setContentView(createContent(context));
        // A touch outside does not close the dialog, so the text is only given up through back or
        // the cancel button, both reported as onCancel.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The text is read at cancel time, so onCancel receives whatever was typed.
                if (listener != null) {
                    listener.onCancel(mode, getText());
                }
            }
        });
        if (getWindow() != null) {
            // Asks for the soft keyboard to show when the window gets focus, so typing can start
            // at once.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * mode is stored before filling so every later callback carries it. filling is set around
     * setText because setText fires afterTextChanged, which would otherwise report the preset text
     * as typing. A null text becomes empty, and the cursor goes to the end.
     */
    public void show(int mode, String text) {
        this.mode = mode;
        filling = true;
        editText.setText(text != null ? text : "");
        editText.setSelection(editText.getText().length());
        filling = false;
        show();
    }

    private String getText() {
        return editText.getText().toString();
    }

    private View createContent(Context context) {
        int padding = dp(context, 12);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        editText = new EditText(context);
        editText.setMinLines(2);
        editText.setGravity(Gravity.TOP | Gravity.START);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!filling && listener != null) {
                    listener.onTextChanged(mode, s.toString());
                }
            }
        });
        root.addView(editText, new LinearLayout.LayoutParams(dp(context, 300),
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        Button cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reported through the cancel listener.
                cancel();
            }
        });
        Button confirmButton = new Button(context);
        confirmButton.setText(android.R.string.ok);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before dismiss; dismiss is not a cancel, so the
                // OnCancelListener stays silent and only onConfirm is reported.
                String text = getText();
                dismiss();
                if (listener != null) {
                    listener.onConfirm(mode, text);
                }
            }
        });
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating; at a density of 2.0, dp(12)
     * gives 24.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
