/*
 * Keeps a SeekBar and a page label in step. render sets the bar's range and position, and
 * onProgressChanged rewrites the label on every move. onStopTrackingTouch reports the final
 * position to the listener. Pages are counted from 0 internally and shown from 1.
 */
package com.android.tiku.architect.common.ui.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * Jumps between the questions of an exercise: a seek bar over the pages with "current / total"
 * beside it. The listener hears the chosen page (from 0) when the user lets go.
 */
public class PageSeekBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnPageChangeListener {
        void onPageChange(int page);
    }

    private SeekBar seekBar;
    private TextView pageView;
    /**
     * At least 1 once render has run; the total shown in the label.
     */
    private int count;
    private OnPageChangeListener pageChangeListener;

    public PageSeekBar(Context context) {
        this(context, null);
    }

    public PageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        pageView = new TextView(context);
        pageView.setTextSize(14);
        pageView.setTextColor(getResources().getColor(R.color.view_text_dark));
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        pageView.setPadding(pad, 0, pad, 0);
        addView(pageView);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Shows page index (from 0) of count pages.
     */
    public void render(int index, int count) {
        // A count of 0 or less is treated as 1, giving a bar with a single position.
        this.count = Math.max(1, count);
        seekBar.setMax(this.count - 1);
        // The index is clamped into range; index 12 with count 10 shows "10/10".
        seekBar.setProgress(Math.max(0, Math.min(index, this.count - 1)));
        // The label is set directly because setProgress calls back only when the value changes.
        showPage(seekBar.getProgress());
    }

    private void showPage(int page) {
        pageView.setText((page + 1) + "/" + count);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs both for user drags and for render, so the label follows the thumb while dragging.
        showPage(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the release reports, so dragging across pages does not trigger a jump at each step.
        if (pageChangeListener != null) {
            pageChangeListener.onPageChange(seekBar.getProgress());
        }
    }
}
