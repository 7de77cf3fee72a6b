/*
 * Covers its area with a dimmed background and, on top of it, a white content container.
 * setContentView places the caller's view in the container with a top margin and an optional
 * height cap. show makes the overlay visible, fades the background in and slides the container
 * down from above. hide reverses both and sets GONE only when the slide ends. The showing flag
 * flips when each animation starts, so a repeated show or hide is ignored. The listener is told
 * when each slide finishes.
 */
package com.android.tiku.architect.common.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.tiku.daoyou.R;

/**
 * A drop-down panel over the screen: a dimmed background and a content view that slides in from
 * the top. It starts hidden; show() and hide() animate, and the listener hears when each ends.
 */
public class FilterView extends FrameLayout {

    /**
     * Milliseconds, used for both the fade and the slide.
     */
    private static final long DURATION = 250;

    private View background;
    private FrameLayout contentContainer;
    /**
     * Height cap in pixels; 0 means no cap.
     */
    private int maxContentHeight;
    private boolean showing;
    private OnAnimationEndListener animationEndListener;

    public interface OnAnimationEndListener {
        /** The panel finished closing. */
        void onMoveOutEnd();

        /** The panel finished opening. */
        void onMoveInEnd();
    }

    public FilterView(Context context) {
        this(context, null);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        background = new View(context);
        background.setBackgroundColor(getResources().getColor(R.color.view_dim));
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // With a cap set, the height spec becomes AT_MOST the cap; maxHeightDp 300 at
                // density 2 limits the content to 600 px.
                if (maxContentHeight > 0) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxContentHeight, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        contentContainer.setBackgroundColor(0xffffffff);
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Hidden until show is called.
        setVisibility(GONE);
    }

    /**
     * Puts view into the panel, topMarginDp below the panel's top, at most maxHeightDp high
     * (0: no limit).
     */
    public void setContentView(View view, int topMarginDp, int maxHeightDp) {
        float density = getResources().getDisplayMetrics().density;
        maxContentHeight = (int) (maxHeightDp * density);
        // The cast holds because the container was added with FrameLayout layout params in the
        // constructor.
        LayoutParams lp = (LayoutParams) contentContainer.getLayoutParams();
        lp.topMargin = (int) (topMarginDp * density);
        contentContainer.setLayoutParams(lp);
        // Leaves only the new view in the panel.
        contentContainer.removeAllViews();
        // A view can have only one parent, and addView throws IllegalStateException otherwise, so
        // the view is first removed from wherever it was.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Taps on the dimmed area outside the content. */
    public void setFilterBgClickListener(OnClickListener listener) {
        background.setOnClickListener(listener);
    }

    public void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.animationEndListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) {
            return;
        }
        // Set before animating, so further show calls during the slide return early.
        showing = true;
        setVisibility(VISIBLE);
        background.setAlpha(0f);
        background.animate().alpha(1f).setDuration(DURATION).start();
        // Before the first layout the height is unknown; start one screen-fraction up.
        int h = contentContainer.getHeight() > 0 ? contentContainer.getHeight() : getResources().getDisplayMetrics().heightPixels / 3;
        contentContainer.setTranslationY(-h);
        contentContainer.animate().translationY(0).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's property animator is shared between animations, so the listener is
                // cleared to keep later animations from firing it again.
                contentContainer.animate().setListener(null);
                if (animationEndListener != null) {
                    animationEndListener.onMoveInEnd();
                }
            }
        }).start();
    }

    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        background.animate().alpha(0f).setDuration(DURATION).start();
        // Slides up by the container's own height, leaving it just above its laid-out position.
        contentContainer.animate().translationY(-contentContainer.getHeight()).setDuration(DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        contentContainer.animate().setListener(null);
                        // GONE only after the slide, so the content stays visible while it moves
                        // out.
                        setVisibility(GONE);
                        if (animationEndListener != null) {
                            animationEndListener.onMoveOutEnd();
                        }
                    }
                }).start();
    }
}
