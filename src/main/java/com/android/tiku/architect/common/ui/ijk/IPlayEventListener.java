package com.android.tiku.architect.common.ui.ijk;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Playback events of a SimpleVideoView (and of the play controller) for the player screen. The
 * IMediaPlayer handed over is the video view that played.
 */
public interface IPlayEventListener {

    /** The item to play has no url at all. */
    void onUrlEmpty();

    /** The video is ready and starts playing. */
    void onPrepared(IMediaPlayer player);

    /** The video played to its end. */
    void onCompletion(IMediaPlayer player);

    /** Playback failed (what and extra as from android.media.MediaPlayer). */
    void onError(IMediaPlayer player, int what, int extra);
}
