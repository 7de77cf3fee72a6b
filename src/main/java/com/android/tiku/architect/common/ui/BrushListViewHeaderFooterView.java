/*
 * Lays out, in one horizontal row, a centred grey label between two divider-coloured rules, all
 * inside 12dp padding. The two rules share the width the label leaves over equally. Callers set
 * the label text with setTextViewString.
 */
package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * A notice line for the top or bottom of the brush lists: a short text between two thin rules.
 */
public class BrushListViewHeaderFooterView extends LinearLayout {

    private TextView textView;

    public BrushListViewHeaderFooterView(Context context) {
        this(context, null);
    }

    public BrushListViewHeaderFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (12 * density);
        setPadding(pad, pad, pad, pad);
        // Width 0 with weight 1 lets each rule stretch into the space left beside the text. The
        // height is one density unit but at least 1 px, so a density of 0.75 still draws a visible
        // line.
        addView(newRule(context), new LayoutParams(0, Math.max(1, (int) density), 1));
        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setTextColor(getResources().getColor(R.color.view_text_gray));
        textView.setGravity(Gravity.CENTER);
        // The label takes its own width, with a 12dp gap on each side before the rules.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = pad;
        lp.rightMargin = pad;
        addView(textView, lp);
        addView(newRule(context), new LayoutParams(0, Math.max(1, (int) density), 1));
    }

    private View newRule(Context context) {
        View rule = new View(context);
        rule.setBackgroundColor(getResources().getColor(R.color.view_divider));
        return rule;
    }

    public void setTextViewString(String text) {
        textView.setText(text);
    }
}
