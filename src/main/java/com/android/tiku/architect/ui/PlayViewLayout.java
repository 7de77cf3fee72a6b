/*
 * Builds a horizontal row in code and drives one MediaPlayer per instance through a lazy
 * lifecycle. The first tap creates the player and prepares it asynchronously, onPrepared starts
 * it, later taps pause or resume, and stop() resets and releases it. A static field holds the
 * instance now playing, so a new start stops the previous one. While audio plays, a main-thread
 * Handler polls the position every 500 ms to move the seek bar and time text; dragging the bar
 * seeks.
 */
package com.android.tiku.architect.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.tiku.daoyou.R;

import java.util.Locale;

/**
 * An audio player row (audio analysis): play/pause button, progress bar and time. The url is set
 * with setPlayUrl and loads on the first tap. Only one PlayViewLayout plays at a time: starting
 * one stops the one playing before. stop() ends playback and frees the player.
 */
public class PlayViewLayout extends LinearLayout {

    /**
     * Shared by all instances; stop() clears it only when it still points at this one.
     */
    private static PlayViewLayout playing;

    private ImageView playButton;
    private SeekBar seekBar;
    private TextView timeView;
    private String url;
    private MediaPlayer player;
    /**
     * Set between onPrepared and stop(). Position, duration and seek calls are made only while it
     * is true, because they are not valid on an unprepared player.
     */
    private boolean prepared;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Reschedules itself only while the player is playing, so a pause or completion ends the
     * polling; resuming posts it again.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && prepared) {
                seekBar.setProgress(player.getCurrentPosition());
                showTime(player.getCurrentPosition(), player.getDuration());
                if (player.isPlaying()) {
                    handler.postDelayed(this, 500);
                }
            }
        }
    };

    public PlayViewLayout(Context context) {
        this(context, null);
    }

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setColorFilter(getResources().getColor(R.color.view_primary));
        int size = (int) (40 * density);
        addView(playButton, new LayoutParams(size, size));
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The progress set by progressTask also arrives here, with
                // fromUser false, and is ignored.
                if (fromUser && player != null && prepared) {
                    player.seekTo(progress);
                    showTime(progress, player.getDuration());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setTextColor(getResources().getColor(R.color.view_text_gray));
        addView(timeView);
        showTime(0, 0);
    }

    public void setPlayUrl(String url) {
        // A repeat of the current non-null url keeps the player and its position. Any other value,
        // null included, stops playback first; for example, setPlayUrl(null) twice runs stop()
        // twice.
        if (url != null && url.equals(this.url)) {
            return;
        }
        stop();
        this.url = url;
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    private void toggle() {
        if (url == null) {
            return;
        }
        // With no player yet, one is created and prepared. If the player exists but is not yet
        // prepared, the tap is ignored, so repeated taps while buffering do not start a second
        // player.
        if (player == null) {
            startPlayer();
        } else if (prepared) {
            if (player.isPlaying()) {
                player.pause();
                playButton.setImageResource(android.R.drawable.ic_media_play);
            } else {
                takeOver();
                player.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                handler.post(progressTask);
            }
        }
    }

    private void takeOver() {
        // Stops the row that was playing, which releases its player and resets its button, before
        // this row claims the slot; resume and first start both go through here.
        if (playing != null && playing != this) {
            playing.stop();
        }
        playing = this;
    }

    private void startPlayer() {
        takeOver();
        player = new MediaPlayer();
        // prepareAsync returns at once, and playback begins only in onPrepared. That callback also
        // sets the bar's maximum to the duration in milliseconds, so progress and position share
        // units.
        prepared = false;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                seekBar.setMax(mp.getDuration());
                mp.start();
                playButton.setImageResource(android.R.drawable.ic_media_pause);
                handler.post(progressTask);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setImageResource(android.R.drawable.ic_media_play);
                seekBar.setProgress(0);
                showTime(0, mp.getDuration());
                // Completion keeps the prepared player and rewinds it, so the next tap resumes
                // from the start without preparing again.
                if (prepared) {
                    mp.seekTo(0);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad url or data-source failure frees the half-built player and resets the row.
            stop();
        }
    }

    /**
     * Ends playback and frees the player; the url stays, a tap plays it again from the start.
     */
    public void stop() {
        // Cancels pending polls. The url is kept, so the next tap builds a fresh player.
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        if (playing == this) {
            playing = null;
        }
        playButton.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
        showTime(0, 0);
    }

    private void showTime(int position, int duration) {
        timeView.setText(format(position) + "/" + format(duration));
    }

    private static String format(int ms) {
        // Negative times show as 00:00; 125000 ms gives 125 s, printed 02:05. Locale.US keeps the
        // digits ASCII.
        int seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching releases the player and cancels polling, so a row that leaves the window
        // neither keeps playing nor holds the player.
        stop();
        super.onDetachedFromWindow();
    }
}
