/*
 * Builds two centred text views in code and stacks them vertically: a 20sp value in the primary
 * colour above a 12sp grey title. setInfo fills both texts or only the value.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * One figure of the practice statistics: the value large, its title small beneath.
 */
public class ExerciseInfoLayout extends LinearLayout {

    private TextView valueView;
    private TextView titleView;

    public ExerciseInfoLayout(Context context) {
        this(context, null);
    }

    public ExerciseInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The value view is added first, so it sits above the title in the vertical layout.
        valueView = new TextView(context);
        valueView.setTextSize(20);
        valueView.setTextColor(getResources().getColor(R.color.view_primary));
        valueView.setGravity(Gravity.CENTER);
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        titleView = new TextView(context);
        titleView.setTextSize(12);
        titleView.setTextColor(getResources().getColor(R.color.view_text_gray));
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Takes the title first even though the value is the line shown on top.
     */
    public void setInfo(String title, String value) {
        titleView.setText(title);
        valueView.setText(value);
    }

    /**
     * Changes the value only; the title stays.
     */
    public void setInfo(String value) {
        valueView.setText(value);
    }
}
