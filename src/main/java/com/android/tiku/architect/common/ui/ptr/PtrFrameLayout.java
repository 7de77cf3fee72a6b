/*
 * Adds a 60dp header text behind the content in the constructor, and after inflation takes the
 * first other child as the content and the first AbsListView within it as the list. Touches first
 * go through onInterceptTouchEvent, which takes over a downward drag past the touch slop when the
 * handler allows a pull. onTouchEvent then moves the content by half the finger's travel and
 * reports a refresh when the finger is lifted past the header height. The list's scroll callbacks
 * are forwarded, and an idle scroll at the last position starts a load-more, which the loading and
 * noMore flags keep to one at a time until upLoadComplete.
 */
package com.android.tiku.architect.common.ui.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

/**
 * Pull-down refresh and load-more around a list (its first child, or the first list inside it).
 * <p>
 * Pulling the content down past the header height and letting go calls onRefreshBegin; the
 * content springs back at once, the refresh being the handler's work. With the footer on, reaching
 * the list's last item calls onUpLoadBegin once and shows "loading" in a list footer until
 * upLoadComplete: 0 loaded (more may follow), 1 failed (the next scroll to the end retries), 2 no
 * more data (no further loads).
 */
public class PtrFrameLayout extends FrameLayout implements AbsListView.OnScrollListener {

    public static final int UPLOAD_SUCCESS = 0;
    public static final int UPLOAD_FAIL = 1;
    public static final int UPLOAD_NO_MORE = 2;

    /**
     * The content moves half as far as the finger: a 240px pull gives a 120px offset.
     */
    private static final float DRAG_RATE = 0.5f;

    private PtrHandler ptrHandler;
    private View contentView;
    private AbsListView listView;
    private TextView headerView;
    private TextView footerView;
    private boolean footerEnable;
    private boolean loading;
    private boolean noMore;

    private final int touchSlop;
    private final int headerHeight;
    private float downY;
    private boolean dragging;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp gives 180px at density 3; this is both the pull distance that triggers a refresh
        // and the basis of the footer height.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextColor(getResources().getColor(R.color.view_text_gray));
        headerView.setText(R.string.view_ptr_pull);
        // INVISIBLE keeps the header in the layout so that it is already placed when a pull shows
        // it.
        headerView.setVisibility(INVISIBLE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // The header was added in the constructor, before the inflated children, so it is
            // skipped and the first inflated child becomes the content.
            if (getChildAt(i) != headerView) {
                setContentView(getChildAt(i));
                break;
            }
        }
    }

    private void setContentView(View view) {
        contentView = view;
        listView = findList(view);
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
        // Children later in the order are drawn on top, so the content covers the header, which
        // shows only in the gap a pull opens above the content.
        headerView.bringToFront();
        contentView.bringToFront();
    }

    /**
     * Searches depth first in child order and returns the first match; with no list in the
     * content, load-more and scroll forwarding never happen.
     */
    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void setPtrHandler(PtrHandler handler) {
        this.ptrHandler = handler;
    }

    /**
     * Turns load-more at the list's end on or off; the footer goes into a ListView content.
     */
    public void setFooterEnable(boolean enable) {
        footerEnable = enable;
        // listView is set only once inflation has finished, so calling this earlier, or with a
        // list that is not a ListView, gives no footer; the footer is created at most once.
        if (enable && footerView == null && listView instanceof ListView) {
            footerView = new TextView(getContext());
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextColor(getResources().getColor(R.color.view_text_gray));
            // Two thirds of the header height: 40dp.
            footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight * 2 / 3));
            // Not selectable, so item clicks never reach the footer's position.
            ((ListView) listView).addFooterView(footerView, null, false);
            // Hidden until a load starts.
            footerView.setVisibility(GONE);
        }
        if (!enable && footerView != null) {
            footerView.setVisibility(GONE);
        }
    }

    public boolean isUpLoading() {
        return loading;
    }

    /**
     * Ends a load-more: 0 success, 1 failure, 2 no more data.
     */
    public void upLoadComplete(int state) {
        loading = false;
        // Any state other than 2 clears noMore, so after a success or a failure the next scroll to
        // the end can load again.
        noMore = state == UPLOAD_NO_MORE;
        if (footerView == null) {
            return;
        }
        switch (state) {
            case UPLOAD_SUCCESS:
                footerView.setVisibility(GONE);
                break;
            case UPLOAD_FAIL:
                footerView.setVisibility(VISIBLE);
                footerView.setText(R.string.view_ptr_load_fail);
                break;
            // Any value other than 0 or 1 shows the no-more text, but only 2 sets noMore.
            default:
                footerView.setVisibility(VISIBLE);
                footerView.setText(R.string.view_ptr_no_more);
                break;
        }
    }

    private void startUpLoad() {
        // The loading flag keeps repeated idle scrolls at the end from starting a second load
        // before upLoadComplete.
        if (!footerEnable || loading || noMore || ptrHandler == null) {
            return;
        }
        loading = true;
        if (footerView != null) {
            footerView.setVisibility(VISIBLE);
            footerView.setText(R.string.view_ptr_loading);
        }
        ptrHandler.onUpLoadBegin(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For a ListView, getCount includes footer rows, so once the footer is added this needs
        // the footer's own position to be visible.
        if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                && view.getLastVisiblePosition() >= view.getCount() - 1) {
            startUpLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (ptrHandler != null) {
            ptrHandler.onContentScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    // --- pull down ---

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without content or a handler, this behaves as a plain FrameLayout.
        if (contentView == null || ptrHandler == null) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Only a downward move past the slop counts, and only if the handler allows it; an
                // upward move or one that is too short leaves the event to the child.
                if (!dragging && dy > touchSlop && ptrHandler.checkCanDoRefresh(this, contentView)) {
                    dragging = true;
                    // The start point is reset so the offset starts from 0 instead of jumping by
                    // the slop distance.
                    downY = ev.getY();
                }
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0, so dragging back above the start point never moves the content
                // upward.
                float offset = Math.max(0, (ev.getY() - downY) * DRAG_RATE);
                contentView.setTranslationY(offset);
                headerView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
                headerView.setText(offset >= headerHeight ? R.string.view_ptr_release : R.string.view_ptr_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel never refreshes; the decision uses how far the content was moved, not
                // how far the finger travelled.
                boolean release = contentView.getTranslationY() >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                // The content springs back in 200ms whether or not a refresh starts, so the
                // refresh runs with the content at rest.
                contentView.animate().translationY(0).setDuration(200).start();
                headerView.setVisibility(INVISIBLE);
                if (release && ptrHandler != null) {
                    ptrHandler.onRefreshBegin(this);
                }
                return true;
            default:
                // Other actions during a drag, such as a second finger, are consumed and do not
                // reach the default handling.
                return true;
        }
    }
}
