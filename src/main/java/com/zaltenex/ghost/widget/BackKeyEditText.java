package com.zaltenex.ghost.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key while the soft keyboard has focus. The back key is first
 * offered to the view before the IME closes, so the owner can close its input panel in one press.
 */
public class BackKeyEditText extends EditText {

    public interface Callback {
        void onBackKey();
    }

    private Callback callback;

    public BackKeyEditText(Context context) {
        super(context);
    }

    public BackKeyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackKeyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * With a callback set, the back key is consumed here and reported once, on key up.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && callback != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                callback.onBackKey();
            }
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
