/*
 * Plays a one-second float-up-and-fade effect on a text view placed over another view, reusing one
 * ValueAnimator across calls. The update listener is created once and reads the targetView field,
 * so each call's target receives the frames.
 */
package com.zaltenex.liveclass.view.other.floataction;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class AddOneAnimation {
    private TextView targetView;

    private ValueAnimator animator;

    public void show(final TextView targetView, View belowView) {
        // A call made while the animation is still running is ignored, including its new target
        // and position.
        if (animator != null && animator.isRunning()) {
            return;
        }
        this.targetView = targetView;
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
            animator.setDuration(1000);
            animator.setTarget(this);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float fraction = (float) valueAnimator.getAnimatedValue();
                    // Moves from 40 px below its set position at fraction 0 to 110 px above it at
                    // fraction 1, e.g. -35 at 0.5.
                    AddOneAnimation.this.targetView.setTranslationY(40 - 150 * fraction);

                    final int alpha;
                    // Alpha climbs over the first 40% (0.2 gives 51) and then falls linearly to 0:
                    // 0.7 gives 255 - 127 = 128.
                    if (fraction < 0.4f) {
                        alpha = (int) (fraction * 255);
                    } else {
                        alpha = 255 - (int) ((fraction - 0.4f) * 255 / (1.0f - 0.4f));
                    }
                    AddOneAnimation.this.targetView.setTextColor(Color.argb(alpha, 0, 255, 0));
                }
            });
        }

        // 设置位置
        targetView.setTranslationX((belowView.getWidth() - targetView.getWidth()) / 2);
        // Puts the text's top at belowView's Y; the line above shifts it by half the width
        // difference, e.g. 30 for widths 100 and 40.
        targetView.setY(belowView.getY());
        targetView.setTranslationY(0.0f);

        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
