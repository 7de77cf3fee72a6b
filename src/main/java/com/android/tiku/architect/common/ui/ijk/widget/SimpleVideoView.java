package com.android.tiku.architect.common.ui.ijk.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.android.tiku.architect.common.ui.ijk.IPlayEventListener;
import com.android.tiku.architect.common.ui.ijk.TimeKeeper;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * A video surface on Android's MediaPlayer. setVideoPath opens a source and plays it as soon as it
 * is prepared; a seekTo before that is kept and applied then. Keeps the video's aspect ratio and
 * reports prepared, completion and errors to the play-event listener. A TimeKeeper set on it
 * counts the time watched: it is told where playback starts, pauses, seeks and completes.
 */
public class SimpleVideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback {

    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private String path;
    private boolean prepared;
    private boolean playWhenReady;
    private long pendingSeek = -1;
    private int videoWidth;
    private int videoHeight;
    private IPlayEventListener playEventListener;
    private TimeKeeper timeKeeper;

    public SimpleVideoView(Context context) {
        this(context, null);
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPlayEventListener(IPlayEventListener listener) {
        this.playEventListener = listener;
    }

    /**
     * Counts the study time of what plays here with keeper, which reads the playing position
     * from this view.
     */
    public void setTimeKeeper(TimeKeeper keeper) {
        this.timeKeeper = keeper;
        if (keeper != null) {
            keeper.setOnVideoEvent(new TimeKeeper.OnVideoEvent() {
                @Override
                public long getCurrentPosition() {
                    return SimpleVideoView.this.getCurrentPosition();
                }
            });
        }
    }

    /**
     * Stops what plays now and opens path (a file or a url); playback starts when prepared.
     */
    public void setVideoPath(String path) {
        this.path = path;
        pendingSeek = -1;
        playWhenReady = true;
        openVideo();
    }

    private void openVideo() {
        release();
        if (path == null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                long startAt = 0;
                if (pendingSeek > 0) {
                    startAt = pendingSeek;
                    mp.seekTo((int) pendingSeek);
                    pendingSeek = -1;
                }
                if (timeKeeper != null) {
                    // Time counts from where this video starts.
                    timeKeeper.resetCompleted();
                    timeKeeper.resetStartTime(startAt);
                }
                if (playWhenReady) {
                    mp.start();
                }
                if (playEventListener != null) {
                    playEventListener.onPrepared(SimpleVideoView.this);
                }
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                requestLayout();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playWhenReady = false;
                if (timeKeeper != null) {
                    timeKeeper.updataDuration();
                    timeKeeper.completed();
                    timeKeeper.setType(1);
                }
                if (playEventListener != null) {
                    playEventListener.onCompletion(SimpleVideoView.this);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playWhenReady = false;
                if (playEventListener != null) {
                    playEventListener.onError(SimpleVideoView.this, what, extra);
                }
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            if (playEventListener != null) {
                playEventListener.onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        playWhenReady = true;
        if (mediaPlayer != null && prepared) {
            if (timeKeeper != null) {
                timeKeeper.resetStartTime(getCurrentPosition());
            }
            mediaPlayer.start();
        }
    }

    public void pause() {
        playWhenReady = false;
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            if (timeKeeper != null) {
                timeKeeper.updataDuration();
            }
            mediaPlayer.pause();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * Position in ms; before the video is prepared it is kept for then.
     */
    public void seekTo(long positionMs) {
        if (mediaPlayer != null && prepared) {
            if (timeKeeper != null) {
                // The time played up to here counts; the jump itself does not.
                timeKeeper.updataDuration();
                timeKeeper.resetStartTime(positionMs);
            }
            mediaPlayer.seekTo((int) positionMs);
        } else {
            pendingSeek = positionMs;
        }
    }

    public long getCurrentPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Stops playback for good (the screen closes): the time played so far counts, then the player
     * is freed.
     */
    public void stopPlayback() {
        pause();
        release();
    }

    /**
     * Stops playback and frees the player (the path is kept for a later setVideoPath).
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }
}
