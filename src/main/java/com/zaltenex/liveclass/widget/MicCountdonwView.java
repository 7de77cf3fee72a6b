/*
 * Runs one scale animation at a time. init cancels any running animator without firing its end
 * listener, stores the bitmap or the fallback drawable, and animates size from fromSize to toSize
 * over 300 ms, redrawing on each frame. onDraw centres a square whose side is size. When the
 * animation ends, the handler, if there is one, gets message 3. Detaching from the window cancels
 * the animation in the same silent way.
 */
package com.zaltenex.liveclass.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.zaltenex.liveclass.R;

/**
 * Last step of the mic countdown: draws the mic icon, scaling it from fromSize to toSize, and then
 * sends message 3 to the handler so that the icon can fly to the mic button. Without a bitmap (the
 * mic icon lc_getmic is a shape, which decodes to none) it draws that drawable. init(0, 0, null,
 * null) clears it.
 */
public class MicCountdonwView extends View {

    private static final long SCALE_DURATION = 300;

    private Bitmap icon;
    private Drawable drawable;
    private float size;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF dst = new RectF();
    private ValueAnimator animator;

    public MicCountdonwView(Context context) {
        super(context);
    }

    public MicCountdonwView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MicCountdonwView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(float fromSize, float toSize, final Handler handler, Bitmap icon) {
        if (animator != null) {
            // Listeners are removed before cancel because cancel would otherwise fire
            // onAnimationEnd and send message 3 for an animation that was replaced.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        this.icon = icon;
        // The fallback drawable is loaded only when there is a handler and no bitmap. With
        // neither, nothing is drawn and no animation runs.
        this.drawable = icon == null && handler != null ? getResources().getDrawable(R.drawable.lc_getmic) : null;
        this.size = fromSize;
        // Redraws at the starting size at once, so a cleared or restarted view updates before the
        // first animation frame.
        invalidate();
        if (icon == null && drawable == null) {
            return;
        }
        animator = ValueAnimator.ofFloat(fromSize, toSize);
        animator.setDuration(SCALE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                size = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (handler != null) {
                    handler.sendEmptyMessage(3);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if ((icon != null || drawable != null) && size > 0) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // Example: a 200×100 view with size 60 gets the box from (70, 20) to (130, 80).
            dst.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
            if (icon != null) {
                canvas.drawBitmap(icon, null, dst, paint);
            } else {
                // Drawable bounds are integers, so the box is truncated here, while the bitmap
                // path keeps the float box.
                drawable.setBounds((int) dst.left, (int) dst.top, (int) dst.right, (int) dst.bottom);
                drawable.draw(canvas);
            }
        }
    }
}
