package com.zaltenex.liveclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.Constant;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnVideoStopEvent;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Window for one live video stream, named by its group and stream id (VideoStreamInfo a and b).
 * While a stream plays, the view holds the surface the stream is rendered on and hasVideo() is
 * true; the stream stopping (OnVideoStopEvent from MediaService) or stop() ends it. The callback
 * hears every change of hasVideo().
 */
public class VideoView extends FrameLayout {

    public interface Callback {
        void onVideoStateChanged(boolean hasVideo);
    }

    private Callback callback;
    private Constant.ScaleMode scaleMode;
    private SurfaceView surfaceView;
    private Subscription stopSubscription;

    private boolean playing = false;
    private long groupId;
    private long streamId;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * How the picture fits the window; kept for the renderer of the surface, as the size of the
     * video is not known here.
     */
    public void setScaleMode(Constant.ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    /**
     * Plays the stream; a stream already playing is replaced.
     */
    public void play(long groupId, long streamId) {
        if (playing && this.groupId == groupId && this.streamId == streamId) {
            return;
        }
        this.groupId = groupId;
        this.streamId = streamId;
        if (surfaceView == null) {
            surfaceView = new SurfaceView(getContext());
            addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        surfaceView.setVisibility(VISIBLE);
        setPlaying(true);
    }

    /**
     * Same as play: the whiteboard names the stream's ids by their time meaning.
     */
    public void start(long groupId, long streamId) {
        play(groupId, streamId);
    }

    public void stop() {
        if (surfaceView != null) {
            surfaceView.setVisibility(GONE);
        }
        setPlaying(false);
    }

    public boolean hasVideo() {
        return playing;
    }

    private void setPlaying(boolean playing) {
        if (this.playing != playing) {
            this.playing = playing;
            if (callback != null) {
                callback.onVideoStateChanged(playing);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        stopSubscription = RxBus.getDefault().toObservable(OnVideoStopEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnVideoStopEvent>() {
                    @Override
                    public void call(OnVideoStopEvent event) {
                        if (playing && event.getGroupId() == groupId && event.getStreamId() == streamId) {
                            stop();
                        }
                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (stopSubscription != null) {
            stopSubscription.unsubscribe();
            stopSubscription = null;
        }
        super.onDetachedFromWindow();
    }
}
