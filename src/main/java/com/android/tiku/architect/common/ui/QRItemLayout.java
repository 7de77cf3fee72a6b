/*
 * Lays out a horizontal header row of an icon, a weighted title and an optional expand arrow, and
 * keeps a checked flag that starts true. setRes fills the row and decides whether the arrow shows;
 * the row's click handler toggles checked only while the arrow is visible. setChecked, whether
 * called from a tap or by a caller, stores the flag, moves the arrow drawable to the matching
 * state and notifies the listener. Callers that fold content react in onChecked.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * A section header of the QR solution page: icon, title and, when given, an expand arrow. With
 * an arrow, a tap toggles the checked (expanded) state, which starts checked, and tells the
 * listener.
 */
public class QRItemLayout extends LinearLayout {

    /**
     * Receives the new value after every setChecked, including calls made in code and calls that
     * pass the value already held.
     */
    public interface OnCheckedChange {
        void onChecked(boolean checked);
    }

    private ImageView iconView;
    private TextView titleView;
    private ImageView expandView;
    private boolean checked = true;
    private OnCheckedChange onCheckedChange;

    public QRItemLayout(Context context) {
        this(context, null);
    }

    public QRItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        // Vertical padding is two thirds of 15 dp in integer math: at density 3, pad 45 px gives
        // 30 px top and bottom.
        setPadding(pad, pad * 2 / 3, pad, pad * 2 / 3);
        iconView = new ImageView(context);
        int icon = (int) (20 * density);
        LayoutParams ilp = new LayoutParams(icon, icon);
        ilp.rightMargin = pad / 2;
        addView(iconView, ilp);
        titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.view_text_dark));
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        expandView = new ImageView(context);
        addView(expandView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        expandView.setVisibility(GONE);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on a row without an arrow does nothing, so such a section stays fixed.
                if (expandView.getVisibility() == VISIBLE) {
                    setChecked(!checked);
                }
            }
        });
    }

    /**
     * expandRes is a drawable for the arrow (state_checked = expanded); 0 means
     * the section cannot fold.
     */
    public void setRes(String title, int iconRes, int expandRes) {
        titleView.setText(title);
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        if (expandRes != 0) {
            expandView.setImageResource(expandRes);
            expandView.setVisibility(VISIBLE);
        } else {
            expandView.setVisibility(GONE);
        }
        // Makes the newly set arrow drawable show the expanded or folded state that matches
        // checked.
        updateArrow();
    }

    public void setOnCheckedChange(OnCheckedChange listener) {
        this.onCheckedChange = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        updateArrow();
        if (onCheckedChange != null) {
            onCheckedChange.onChecked(checked);
        }
    }

    private void updateArrow() {
        // An empty state array selects the drawable's default, folded item. False replaces the
        // view's drawable state instead of merging with it.
        expandView.setImageState(checked ? new int[]{android.R.attr.state_checked} : new int[0], false);
    }
}
