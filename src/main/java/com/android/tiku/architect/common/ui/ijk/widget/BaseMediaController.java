package com.android.tiku.architect.common.ui.ijk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The gesture layer of a video controller over the player. A tap calls performClick (subclasses
 * show or hide their bar there). A horizontal drag moves the playing position (onProgressChanged
 * while dragging, seekTo on release); a vertical drag on the left half changes the brightness, on
 * the right half the volume (as a 0..1 share of the screen height dragged, onBrightnessChanged /
 * onVolumeChanged); onChangeCompleted ends every drag.
 */
public abstract class BaseMediaController extends FrameLayout {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_PROGRESS = 1;
    private static final int DRAG_BRIGHTNESS = 2;
    private static final int DRAG_VOLUME = 3;

    private GestureDetector gestureDetector;
    private long duration;
    private int dragMode = DRAG_NONE;
    private long dragStartProgress;
    private long dragProgress;

    public BaseMediaController(Context context) {
        super(context);
        init(context);
    }

    public BaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                dragMode = DRAG_NONE;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent down, MotionEvent move, float distanceX, float distanceY) {
                if (down == null) {
                    return false;
                }
                float dx = move.getX() - down.getX();
                float dy = move.getY() - down.getY();
                if (dragMode == DRAG_NONE) {
                    if (Math.abs(dx) > Math.abs(dy)) {
                        dragMode = DRAG_PROGRESS;
                        dragStartProgress = getCurrentProgress();
                    } else {
                        dragMode = down.getX() < getWidth() / 2f ? DRAG_BRIGHTNESS : DRAG_VOLUME;
                    }
                }
                if (dragMode == DRAG_PROGRESS) {
                    if (duration > 0 && getWidth() > 0) {
                        // A full-width drag moves by a third of the video, at most 3 minutes.
                        long span = Math.min(duration / 3, 180000L);
                        dragProgress = Math.max(0, Math.min(duration, dragStartProgress + (long) (dx / getWidth() * span)));
                        onProgressChanged(dragProgress);
                    }
                } else if (getHeight() > 0) {
                    float percent = distanceY / getHeight();
                    if (dragMode == DRAG_BRIGHTNESS) {
                        onBrightnessChanged(percent);
                    } else {
                        onVolumeChanged(percent);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragMode == DRAG_PROGRESS && duration > 0) {
                seekTo(dragProgress);
            }
            if (dragMode != DRAG_NONE) {
                onChangeCompleted();
            }
            dragMode = DRAG_NONE;
        }
        return handled || super.onTouchEvent(event);
    }

    /** The video's length in ms (drags need it). */
    protected void setTotalTime(long duration) {
        this.duration = duration;
    }

    protected long getTotalTime() {
        return duration;
    }

    /** Playing position in ms when a drag starts. */
    protected abstract long getCurrentProgress();

    /** Seek the player to progress ms (end of a horizontal drag). */
    protected abstract void seekTo(long progress);

    /** Position a horizontal drag points at now, in ms. */
    protected abstract void onProgressChanged(long progress);

    /** Volume change, as a share (-1..1) of the screen height dragged since the last call. */
    protected abstract void onVolumeChanged(float newPercent);

    /** Brightness change, as a share (-1..1) of the screen height dragged since the last call. */
    protected abstract void onBrightnessChanged(float newPercent);

    /** A drag ended. */
    protected abstract void onChangeCompleted();
}
