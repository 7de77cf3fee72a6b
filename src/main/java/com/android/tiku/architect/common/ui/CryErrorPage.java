package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * The page a screen shows in place of its content when loading failed or found nothing: a crying
 * face and the error text. Screens that retry set a click listener on the page; while one is
 * set the page also says that a tap reloads.
 */
public class CryErrorPage extends LinearLayout {

    private TextView destView;
    private TextView retryView;

    public CryErrorPage(Context context) {
        super(context);
        init(context);
    }

    public CryErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CryErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            setBackgroundResource(R.color.cry_error_page_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.cry_error_page, this, true);
        destView = (TextView) findViewById(R.id.cry_error_page_dest);
        retryView = (TextView) findViewById(R.id.cry_error_page_retry);
    }

    /**
     * Sets the error text; returns the page so that show can follow.
     */
    public CryErrorPage setErrorDest(String dest) {
        destView.setText(dest);
        return this;
    }

    /**
     * Shows (VISIBLE) or hides (GONE) the page.
     */
    public void show(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l == null) {
            setClickable(false);
        }
        retryView.setVisibility(l != null ? VISIBLE : GONE);
    }
}
