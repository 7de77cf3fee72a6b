/*
 * Shows a countdown popup whose text steps 3, 2, 1, 0 while a progress bar refills once per
 * second, then reports completion through the inherited callback. start records the start time and
 * runs updateCountdown. That method reschedules itself every 8 ms through a main-looper Handler
 * using message code 100, and stop removes that message. The loop also ends on its own once four
 * seconds have passed, when onFinish fires.
 */
package com.zaltenex.liveclass.view.portrait.miccontrol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.widget.CommonPopupView;

/**
 * 申请开麦发言倒计时对话框
 *
 */
public class CountdownView extends CommonPopupView {

    // 开麦倒计时时间
    private long totalSeconds = 3;
    private long startTime;
    /**
     * Last number shown, starting at 0, so the first call (3 != 0) writes 3; after that the text
     * is only rewritten when the computed value changes.
     */
    private long lastSecond;

    private int maxProgress = 1000000;

    // 显示倒计时
    private TextView timeText;
    // 显示进度条
    private ProgressBar progressBar;

    public CountdownView(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.lc_dlg_countdown, this, true);

        timeText = view.findViewById(R.id.lc_dialog_countdown_time);

        progressBar = view.findViewById(R.id.lc_dialog_countdown_progress);
        progressBar.setMax(maxProgress);

        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateCountdown();
            }
        };
    }

    public void start() {
        startTime = System.currentTimeMillis();
        updateCountdown();
    }

    public void stop() {
        handler.removeMessages(100);
    }

    private void updateCountdown() {
        long distance = System.currentTimeMillis() - startTime;
        long seconds = distance / 1000;
        long millis = distance % 1000;
        if (totalSeconds - seconds != lastSecond) {
            lastSecond = totalSeconds - seconds;
            // Reached once 4000 ms have passed (3 - 4 = -1), so 0 stays on screen for a whole
            // second first; returning skips the reschedule and ends the loop.
            if (lastSecond < 0) {
                // 倒计时结束
                progressBar.setProgress(maxProgress);
                if (callback != null) {
                    callback.onFinish();
                }
                return;
            }

            timeText.setText(lastSecond + "");
        }

        // Fraction of the current second scaled to maxProgress, e.g. 2500 ms elapsed shows 1 with
        // the bar at 500000 of 1000000.
        int progress = (int) (millis / 1000f * maxProgress);
        progressBar.setProgress(progress);

        handler.sendEmptyMessageDelayed(100, 8);
    }

    private Handler handler;
}
