/*
 * Animates a sine line across the view. While running, a posted runnable advances phase every 40
 * ms and invalidates, and onDraw rebuilds the path from phase and the clamped waveHeight. start
 * posts the first frame only once. stop and detaching clear the flag and the queued frame, which
 * ends the loop.
 */
package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Moving wave whose height follows the speaker's volume, shown in a video window without video.
 * setWaveHeight takes [0, 1]; start/startWave runs the motion and stop/stopWave halts it.
 */
public class VolumeWave extends View {

    private static final long FRAME_MS = 40;

    private float waveHeight = 0f;
    private float phase = 0f;
    private boolean running = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    private Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // At 40 ms per frame, 0.3 radians per frame moves the wave about 7.5 radians per
                // second.
                phase += 0.3f;
                invalidate();
                // The runnable reposts itself to keep the loop going, and the running check lets a
                // frame already queued end quietly.
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public VolumeWave(Context context) {
        this(context, null);
    }

    public VolumeWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeWave(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 3 dp, converted to pixels by the screen density.
        paint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        paint.setColor(0xff31b066);
    }

    public void setWaveHeight(float height) {
        waveHeight = Math.max(0f, Math.min(1f, height));
        invalidate();
    }

    public void start() {
        if (!running) {
            running = true;
            post(frame);
        }
    }

    public void stop() {
        running = false;
        removeCallbacks(frame);
    }

    public void startWave() {
        start();
    }

    public void stopWave() {
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float middle = height / 2f;
        // A quiet speaker still shows a small ripple.
        float amplitude = (0.05f + 0.95f * waveHeight) * (height / 2f - paint.getStrokeWidth());
        path.reset();
        for (int x = 0; x <= width; x += 4) {
            // Two full periods span the width. Points are sampled every 4 px, so the last point
            // lands exactly on the right edge only when the width is a multiple of 4.
            double angle = 2 * Math.PI * 2 * x / width + phase;
            float y = middle - (float) (amplitude * Math.sin(angle));
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
