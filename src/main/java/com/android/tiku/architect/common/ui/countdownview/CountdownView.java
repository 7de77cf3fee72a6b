/*
 * Shows a remaining time as text and counts it down with a CountDownTimer that ticks each second.
 * start stops any running timer, then either ends at once for a non-positive time or shows the
 * starting value and schedules ticks. onFinish clears the timer, shows zero and calls the end
 * listener. stop, also run on detach, cancels without calling the listener.
 */
package com.android.tiku.architect.common.ui.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Counts down to a moment, showing "d天 hh:mm:ss" (days left out when zero) every second, and tells
 * the listener when it reaches zero.
 */
public class CountdownView extends TextView {

    public interface OnCountdownEndListener {
        void onEnd(CountdownView view);
    }

    private CountDownTimer timer;
    private OnCountdownEndListener endListener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.endListener = listener;
    }

    /**
     * Starts counting millis down, replacing a countdown already running.
     */
    public void start(long millis) {
        stop();
        // Zero or negative input shows 00:00:00 and calls the listener straight away, with no
        // timer created.
        if (millis <= 0) {
            showTime(0);
            if (endListener != null) {
                endListener.onEnd(this);
            }
            return;
        }
        showTime(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timer = null;
                showTime(0);
                if (endListener != null) {
                    endListener.onEnd(CountdownView.this);
                }
            }
        }.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showTime(long millis) {
        // Rounds up to whole seconds, so any time left above zero shows at least 00:00:01. For
        // example, 90061000 ms is 1 day, 1 h, 1 min and 1 s and shows as "1天 01:01:01".
        long totalSeconds = (millis + 999) / 1000;
        long days = totalSeconds / 86400;
        long hours = totalSeconds % 86400 / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        String hms = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        setText(days > 0 ? days + "天 " + hms : hms);
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
