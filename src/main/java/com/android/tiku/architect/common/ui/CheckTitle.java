package com.android.tiku.architect.common.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A title with a drop-down arrow that opens and closes a FilterView. Checked means open: the
 * arrow points up and the filter shows. The title's bar (its parent) shows only while there is a
 * choice: when not available (one choice only), the bar is hidden and the title cannot open.
 */
public class CheckTitle {

    private final TextView titleView;
    private final ImageView arrowView;
    private FilterView filterView;
    private boolean checked;
    private boolean available = true;

    public CheckTitle(Context context, TextView titleView, ImageView arrowView) {
        this.titleView = titleView;
        this.arrowView = arrowView;
    }

    public void setFilterView(FilterView filterView) {
        this.filterView = filterView;
    }

    public void setText(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        if (checked && !available) {
            return;
        }
        this.checked = checked;
        if (arrowView != null) {
            arrowView.animate().rotation(checked ? 180f : 0f).setDuration(200).start();
        }
        if (filterView != null) {
            if (checked) {
                filterView.show();
            } else {
                filterView.hide();
            }
        }
    }

    public void toggle() {
        setChecked(!checked);
    }

    /**
     * Turning availability off also closes the filter.
     */
    public void available(boolean available) {
        this.available = available;
        if (arrowView != null) {
            arrowView.setVisibility(available ? View.VISIBLE : View.GONE);
        }
        if (titleView != null && titleView.getParent() instanceof View) {
            ((View) titleView.getParent()).setVisibility(available ? View.VISIBLE : View.GONE);
        }
        if (!available && checked) {
            setChecked(false);
        }
    }
}
