/*
 * Paints two filled sine-wave shapes across the lower part of the view, a fainter back wave and a
 * stronger front one. readyToStartAnim runs an endless linear animator that sweeps a phase from 0
 * to 2π every 2 seconds, stores it and triggers a redraw. onDraw passes that phase to drawWave for
 * each layer, with the back layer a quarter period ahead. cancelAnimator, also run on detach, ends
 * the animation and drops the animator.
 */
package com.android.tiku.architect.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.tiku.daoyou.R;

/**
 * Two translucent sine waves along the bottom of a header, drifting sideways once
 * readyToStartAnim() is called. cancelAnimator() stops them (call it when the screen goes).
 */
public class WaveView extends View {

    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    private float phase;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = getResources().getColor(R.color.view_wave);
        frontPaint.setColor(color);
        // Alpha is set after the colour because setColor also sets alpha. At 160 and 80 out of
        // 255, the front wave is twice as opaque as the back.
        frontPaint.setAlpha(160);
        backPaint.setColor(color);
        backPaint.setAlpha(80);
    }

    /**
     * Starts the drift; a second call while running does nothing.
     */
    public void readyToStartAnim() {
        // Only a running animator blocks a restart; after cancelAnimator the field is null and a
        // new animator is built.
        if (animator != null && animator.isRunning()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The back wave rests at 55% of the height with an 18% amplitude, the front wave at 65%
        // with 15%. On a 200 px view that is 110 ± 36 px and 130 ± 30 px.
        drawWave(canvas, w, h, h * 0.55f, h * 0.18f, phase + (float) Math.PI / 2, backPaint);
        drawWave(canvas, w, h, h * 0.65f, h * 0.15f, phase, frontPaint);
    }

    private void drawWave(Canvas canvas, int w, int h, float baseY, float amplitude, float offset, Paint paint) {
        path.reset();
        path.moveTo(0, h);
        // k fits exactly one sine period into the width, so a full 0 to 2π phase sweep shifts the
        // wave by one width and the loop shows no jump.
        double k = 2 * Math.PI / w;
        // Samples every 4 px; when w is not a multiple of 4, the closing line to (w, h) covers the
        // last few pixels.
        for (int x = 0; x <= w; x += 4) {
            path.lineTo(x, (float) (baseY + amplitude * Math.sin(k * x + offset)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
