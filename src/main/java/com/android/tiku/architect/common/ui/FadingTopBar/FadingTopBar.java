package com.android.tiku.architect.common.ui.FadingTopBar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.tiku.daoyou.R;

/**
 * A top bar (or status-bar strip) over a scrolling page whose background fades in as the page
 * scrolls: transparent at the top, opaque once the page has scrolled by the valve distance (three
 * times the bar's height). The listener hears when the bar crosses the valve either way.
 */
public class FadingTopBar extends FrameLayout implements ObservableScrollView.OnScrollChangedListener {

    public interface OnReachValveListener {
        /** true when the bar became opaque, false when it left that state. */
        void onValve(boolean valve);
    }

    private Drawable background;
    private OnReachValveListener valveListener;
    private boolean reached;

    public FadingTopBar(Context context) {
        this(context, null);
    }

    public FadingTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = getBackground();
        if (background == null) {
            background = new ColorDrawable(getResources().getColor(R.color.view_primary));
        }
        background = background.mutate();
        setBackgroundDrawable(background);
        background.setAlpha(0);
    }

    public void setObservableScrollView(ObservableScrollView scrollView) {
        scrollView.addOnScrollChangedListener(this);
        update(scrollView.getScrollY());
    }

    public void setOnReachValveListener(OnReachValveListener listener) {
        this.valveListener = listener;
    }

    private int getValve() {
        int h = getHeight() > 0 ? getHeight() : (int) (48 * getResources().getDisplayMetrics().density);
        return h * 3;
    }

    @Override
    public void onScrollChanged(ObservableScrollView view, int x, int y, int oldX, int oldY) {
        update(y);
    }

    private void update(int scrollY) {
        int valve = getValve();
        float fraction = Math.max(0f, Math.min(1f, scrollY / (float) valve));
        background.setAlpha((int) (255 * fraction));
        invalidate();
        boolean nowReached = fraction >= 1f;
        if (nowReached != reached) {
            reached = nowReached;
            if (valveListener != null) {
                valveListener.onValve(reached);
            }
        }
    }
}
