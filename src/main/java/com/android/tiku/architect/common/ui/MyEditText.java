/*
 * Keeps a clear icon in the end compound drawable slot while the field has focus and holds text,
 * refreshing it on each focus change and text change. A touch release inside the icon's horizontal
 * band empties the field. The view is its own focus listener and text watcher, so
 * setOnFocusChangeListener is redirected to store an outer listener that is called after the icon
 * update.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A text field that shows a clear button at its end while it has focus and text; tapping the
 * button empties the field.
 */
public class MyEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * Taken from a right drawable set in XML if one exists, else a system icon.
     */
    private Drawable clearDrawable;
    private OnFocusChangeListener outerFocusListener;

    public MyEditText(Context context) {
        this(context, null);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        // Passes editTextStyle so the default EditText style still applies through this
        // constructor chain.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable[] drawables = getCompoundDrawables();
        clearDrawable = drawables[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Square icon 1.4 times the text size; a 42 px text size gives a 58 px icon.
        int size = (int) (getTextSize() * 1.4f);
        clearDrawable.setBounds(0, 0, size, size);
        // Calls super directly because this class's override only stores the listener.
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
        updateClearIcon();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // Stores the caller's listener instead of replacing the internal one, which must keep
        // running to update the icon.
        outerFocusListener = l;
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the other three drawable slots as they are.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reacts only while the icon is shown, that is, while the end slot is non-null.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The tap band ends at the right padding edge and extends one icon width to the left;
            // width 600, right padding 20 and a 58 px icon give 522 to 580.
            int start = getWidth() - getPaddingRight() - clearDrawable.getBounds().width();
            if (event.getX() >= start && event.getX() <= getWidth() - getPaddingRight()) {
                // Emptying the text fires onTextChanged, which removes the icon; the event is
                // consumed so the cursor does not move.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateClearIcon();
        if (outerFocusListener != null) {
            outerFocusListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Also overrides TextView's own onTextChanged, which TextView can call during the super
        // constructor before clearDrawable is assigned; the null check covers that.
        if (clearDrawable != null) {
            updateClearIcon();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
