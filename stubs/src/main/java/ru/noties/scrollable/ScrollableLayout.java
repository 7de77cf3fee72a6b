// Stand-in for the scrollable library's layout: a vertical layout whose header scrolls away until
// the draggable view reaches the top, where it sticks; the last child fills the height below it.
// A drag scrolls the layout up while the header shows, and down only when the content cannot
// scroll up any more; a fling that reaches the end hands the rest to the OnFlingOverListener.
package ru.noties.scrollable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class ScrollableLayout extends LinearLayout {

    private final List<OnScrollChangedListener> scrollListeners = new ArrayList<>();
    private final Scroller scroller;
    private final int touchSlop;
    private View draggableView;
    private CanScrollVerticallyDelegate canScrollDelegate;
    private OnFlingOverListener flingOverListener;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;

    /**
     * This stub hands attrs only to LinearLayout and reads none of them itself, unlike the
     * scrollable library's layout, which takes settings such as its maximum scroll from XML
     * attributes.
     */
    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggableView(View view) {
        draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(CanScrollVerticallyDelegate delegate) {
        canScrollDelegate = delegate;
    }

    public void setOnFlingOverListener(OnFlingOverListener listener) {
        flingOverListener = listener;
    }

    public void addOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Here the maximum scroll is always the draggable view's top, or 0 when no draggable view is
     * set; the library's layout instead keeps a maximum that is set through an attribute or
     * setMaxScrollY.
     */
    private int maxScrollY() {
        return draggableView == null ? 0 : draggableView.getTop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int sticky = draggableView == null ? 0 : draggableView.getMeasuredHeight();
        View last = getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
        if (last != null && last != draggableView) {
            int height = Math.max(0, getMeasuredHeight() - sticky);
            last.measure(MeasureSpec.makeMeasureSpec(last.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, Math.max(0, Math.min(y, maxScrollY())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollChangedListener listener : scrollListeners) {
            listener.onScrollChanged(t, oldt, maxScrollY());
        }
    }

    private boolean wantsDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxScrollY();
        }
        return getScrollY() > 0 && (canScrollDelegate == null || !canScrollDelegate.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
            dragging = false;
            scroller.forceFinished(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - lastY;
            dragging = Math.abs(dy) > touchSlop && wantsDrag(dy);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                scrollBy(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);
                fling(-(int) velocityTracker.getYVelocity());
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
            default:
                break;
        }
        return true;
    }

    private void fling(int velocityY) {
        int max = maxScrollY();
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, Integer.MAX_VALUE / 2);
        int finalY = scroller.getFinalY();
        if (finalY > max && flingOverListener != null) {
            flingOverListener.onFlingOver(finalY - max, scroller.getDuration());
        }
        scroller.setFinalY(Math.min(finalY, max));
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
