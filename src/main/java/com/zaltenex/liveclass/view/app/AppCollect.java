package com.zaltenex.liveclass.view.app;

import android.animation.ValueAnimator;

import com.zaltenex.ghost.model.ScreenOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every view of one window type at identical bounds and animates them between two layouts.
 * currentLayout tracks the last bounds pushed, whether set directly or by an animation frame. A
 * new animateTo() therefore starts from wherever the views are, including midway through a
 * cancelled animation.
 */
public class AppCollect implements ValueAnimator.AnimatorUpdateListener {
    private List<AppView> views = new ArrayList<>();
    private AppLayout currentLayout = new AppLayout();
    private AppLayout fromLayout = new AppLayout();
    private AppLayout toLayout = new AppLayout();

    private AppType type;
    private ValueAnimator animator;

    public AppCollect(AppType type) {
        this.type = type;
    }

    public void addView(AppView view) {
        views.add(view);
    }

    /**
     * False for an empty collection, and true as soon as any view reports showing.
     */
    public boolean hasShowingView() {
        boolean bShowing = false;
        for (AppView view : views) {
            if (view.isShowing()) {
                bShowing = true;
                break;
            }
        }
        return bShowing;
    }

    public void setOrientation(ScreenOrientation screenOrientation) {
        for (AppView view : views) {
            view.setScreenOrientation(screenOrientation);
        }
    }

    public void setSlot(AppSlot appSlot) {
        for (AppView view : views) {
            view.setAppSlot(appSlot);
        }
    }

    public void setLayout(AppLayout layout) {
        currentLayout.set(layout);
        for( AppView view: views){
            view.setBounds(layout.getWidth(), layout.getHeight(), layout.getTop(), layout.getLeft());
        }
    }

    /**
     * Called for each animation frame. Recording the bounds in currentLayout keeps later
     * animations starting from them.
     */
    public void setBounds(int width, int height, int top, int left) {
        currentLayout.set(width, height, top, left);
        for (AppView view : views) {
            view.setBounds(width, height, top, left);
        }
    }

    public void animateTo(AppLayout layout, long duration) {
        // Update listeners are removed before cancel(), so the old animator pushes no further
        // frames over the new one.
        if (animator != null && animator.isRunning()) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        fromLayout.set(currentLayout);
        toLayout.set(layout);
        // Drives a 0 to 1 fraction, from which each bound is interpolated between fromLayout and
        // toLayout.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(this);
        animator.setTarget(this);
        animator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float rate = (float) animation.getAnimatedValue();
        if (rate >= 100) {
            setLayout(toLayout);
        } else {
            // Linear interpolation truncated to int, e.g. width 100 to 300 at rate 0.25 gives 100
            // + 200 * 0.25 = 150.
            int width = (int) (fromLayout.getWidth() + (toLayout.getWidth() - fromLayout.getWidth()) * rate);
            int height = (int) (fromLayout.getHeight() + (toLayout.getHeight() - fromLayout.getHeight()) * rate);
            int top = (int) (fromLayout.getTop() + (toLayout.getTop() - fromLayout.getTop()) * rate);
            int left = (int) (fromLayout.getLeft() + (toLayout.getLeft() - fromLayout.getLeft()) * rate);
            setBounds(width, height, top, left);
        }
    }
}
