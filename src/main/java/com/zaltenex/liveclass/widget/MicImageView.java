package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Mic button of the landscape action bar. Opened, it is selected and draws the speaking volume as
 * a level rising from the bottom; closed, it is unselected and dimmed. A volume not refreshed
 * within VOLUME_HOLD_MS falls back to zero.
 */
public class MicImageView extends ImageView {

    private static final long VOLUME_HOLD_MS = 500;

    private boolean opened = false;
    /**
     * Shown volume, 0..100.
     */
    private int volume = 0;
    private Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Runnable volumeReset = new Runnable() {
        @Override
        public void run() {
            volume = 0;
            invalidate();
        }
    };

    public MicImageView(Context context) {
        this(context, null);
    }

    public MicImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        levelPaint.setColor(0x8031b066);
        setClosed();
    }

    public void setOpened() {
        opened = true;
        setSelected(true);
        setAlpha(1.0f);
        invalidate();
    }

    public void setClosed() {
        opened = false;
        setSelected(false);
        setAlpha(0.6f);
        setVolume(0);
    }

    /**
     * Volume in [0, 100]; values outside are clamped. Only drawn while opened.
     */
    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume));
        removeCallbacks(volumeReset);
        if (this.volume > 0) {
            postDelayed(volumeReset, VOLUME_HOLD_MS);
        }
        invalidate();
    }

    /**
     * Back to the closed look with no volume.
     */
    public void reset() {
        setClosed();
    }

    /**
     * Stops the pending volume fall-back; call when the view goes away.
     */
    public void release() {
        removeCallbacks(volumeReset);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (opened && volume > 0) {
            int width = getWidth();
            int height = getHeight();
            float top = height - height * volume / 100f;
            canvas.drawRect(0, top, width, height, levelPaint);
        }
        super.onDraw(canvas);
    }
}
