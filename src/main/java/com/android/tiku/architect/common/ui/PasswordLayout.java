/*
 * Builds a horizontal row with a single-line password EditText that takes all spare width and a
 * tappable text label after it that switches the field between masked and plain text. The hint
 * comes from the android:hint attribute, read either as a string resource or as a literal, with a
 * default string when neither is given. The visible flag is the only state: setPasswordVisible
 * writes it and updates the input type and label, and the click handler reads it to pick the
 * opposite. Callers read the typed text with getEditText and watch typing through
 * addTextChangedListener.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * A password field with a show/hide switch at its end. The hint comes from the layout's
 * android:hint.
 */
public class PasswordLayout extends LinearLayout {

    private EditText editText;
    private TextView toggleView;
    private boolean visible;

    public PasswordLayout(Context context) {
        this(context, null);
    }

    public PasswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        CharSequence hint = null;
        if (attrs != null) {
            // A resource reference gives a nonzero id. A literal hint gives 0, so the raw
            // attribute value is read instead, which is null when no hint is set.
            int hintRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "hint", 0);
            hint = hintRes != 0 ? context.getString(hintRes)
                    : attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "hint");
        }
        editText = new EditText(context);
        editText.setBackgroundDrawable(null);
        editText.setSingleLine(true);
        editText.setHint(hint != null ? hint : context.getString(R.string.view_password_hint));
        editText.setTextSize(15);
        // Width 0 with weight 1 lets the field fill whatever width the toggle label leaves.
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        toggleView = new TextView(context);
        toggleView.setTextSize(13);
        toggleView.setTextColor(getResources().getColor(R.color.view_text_gray));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        toggleView.setPadding(pad, pad, pad, pad);
        toggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordVisible(!visible);
            }
        });
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts masked and gives the label its first text; without this call the label would
        // start empty.
        setPasswordVisible(false);
    }

    private void setPasswordVisible(boolean show) {
        visible = show;
        editText.setInputType(InputType.TYPE_CLASS_TEXT
                | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        // Puts the cursor after the last character, so typing carries on at the end after each
        // switch.
        editText.setSelection(editText.getText().length());
        toggleView.setText(show ? R.string.view_password_hide : R.string.view_password_show);
    }

    /**
     * The text typed so far (never null).
     */
    public String getEditText() {
        return editText.getText().toString();
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }
}
