/*
 * A video control bar whose bottom panel holds play, next and fullscreen buttons, a seek bar, and
 * current and total time labels. Button taps and seeks go out through OnEventListener, while
 * position and duration are pulled from GetVideoInfoListener. An inner SignalHandler runs two
 * timers: message 2 is a self-rescheduling progress refresh of about one second, and message 1
 * hides the bar four seconds after it was last scheduled. performClick toggles the panel, and
 * showing it starts both timers.
 */
package zaltenex.com.offlinecourse;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.tiku.architect.common.ui.ControllerTipsView;
import com.android.tiku.architect.common.ui.ijk.widget.BaseMediaController;
import com.android.tiku.daoyou.R;

public class SimpleMediaController extends BaseMediaController {
    private RelativeLayout rlytBottomController;

    // Views
    private ImageView chkStart;
    private ImageView ivToggleScreen;

    private SeekBar sbarController;
    private TextView tvCurrTime;
    private TextView tvTotalTime;
    private ImageView ivNext;

    // Tips
    private ControllerTipsView tipsView;

    /**
     * Whether the bottom panel is visible; show and hide return early when it already has the
     * wanted value.
     */
    private boolean controllerShown;
    /**
     * True while a finger is on the seek bar, so refreshes do not move the thumb under it.
     */
    private boolean userSeeking;

    private SignalDelayedHandler signalDelayedHandler;
    private TranslateAnimation showAnimation, hideAnimation;
    /**
     * seekable picks how seeks are reported: continuously during a drag when true, once on release
     * when false.
     */
    private boolean animating, seekable;// 是否正在进行动画

    private GetVideoInfoListener videoInfoListener;
    private OnEventListener eventListener;
    // 动画时长
    private final long animDuration = 500;
    /**
     * When true, the next refresh message ends the loop without scheduling another.
     */
    private boolean progressLoopStopped = false;

    /**
     * Built in code, the layout is inflated here and bound at once; the XML constructor binds
     * later in onFinishInflate.
     */
    public SimpleMediaController(Context context) {
        super(context);
        initView(context);
        bindViews();
    }

    public SimpleMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * getCurrentProgress always reports 0 and the other base hooks below are empty; position comes
     * from GetVideoInfoListener in refreshProgress.
     */
    @Override
    protected long getCurrentProgress() {
        return 0;
    }

    @Override
    protected void seekTo(long progress) {
    }

    @Override
    protected void onProgressChanged(long progress) {

    }

    @Override
    protected void onVolumeChanged(float newPercent) {

    }

    @Override
    protected void onBrightnessChanged(float newPercent) {

    }

    @Override
    protected void onChangeCompleted() {
    }

    protected void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_simple_media_controller, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    private void bindViews() {
        rlytBottomController = (RelativeLayout) findViewById(R.id.rlyt_controller_bottom);
        // Starts hidden, matching controllerShown being false.
        rlytBottomController.setVisibility(GONE);

        sbarController = (SeekBar) findViewById(R.id.sbar_controller);
        sbarController.setPadding(0,0,0,0);

        chkStart = (ImageView) findViewById(R.id.chk_controller_start);
        chkStart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onPlayClick();
                }
            }
        });

        ivNext = (ImageView) findViewById(R.id.iv_controller_next);
        ivNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onNextClick();
                }
            }
        });

        tvCurrTime = (TextView) findViewById(R.id.tv_controller_current_time);
        tvTotalTime = (TextView) findViewById(R.id.tv_controller_total_time);

        ivToggleScreen = (ImageView) findViewById(R.id.btn_toggle_screen);
        ivToggleScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onScreenToggleClick();
                }
            }
        });

        sbarController.setOnSeekBarChangeListener(seekListener);
        // The schedule methods, seek listener and detach hook all use this handler, so they need
        // bindViews to have run first.
        signalDelayedHandler = new SignalDelayedHandler(this);

        showAnimation = AnimationUtils.createShowAnimation(animDuration);
        hideAnimation = AnimationUtils.createHideAnimation(animDuration);

        tipsView = (ControllerTipsView) findViewById(R.id.rlyt_tips_view);

    }

    /** 恢复初始状态 */
    public void resetState() {
        // Hides only if shown and not animating, then shows the play icon and puts the thumb at 0.
        hideController();
        setPlayingIcon(false);
        setPlayProgress(0);
    }

    /** 设置进度条的进度值 */
    public void setPlayProgress(int progress) {
        sbarController.setProgress(progress);
    }

    /** 设置播放按钮状态 true: 播放 false: 停止 */
    public void setPlayingIcon(boolean isPlaying) {
        if(chkStart != null){
            if (isPlaying) {
                chkStart.setImageResource(R.mipmap.controller_pause);
            } else {
                chkStart.setImageResource(R.mipmap.controller_play);
            }
        }
    }

    /** 隐藏控制器 */
    public void hideController() {
        // animating is set by animationListener while a show or hide animation runs; a request
        // during one is ignored, not queued.
        if (!controllerShown || animating) return;

        rlytBottomController.setVisibility(GONE);

        controllerShown = false;
    }

    /** 显示控制器 */
    public void showController() {
        if (controllerShown || animating) return;

        rlytBottomController.setVisibility(VISIBLE);
        sbarController.setEnabled(true);

        controllerShown = true;

        // Restarts the refresh loop and the four-second hide countdown each time the panel
        // appears.
        scheduleProgressUpdate();
        scheduleAutoHide();
    }

    /** 安排进度刷新 间隔1秒 */
    public void scheduleProgressUpdate() {
        if (!controllerShown) return;

        // sendWithSerial gives this message a new serial, so any refresh still pending becomes
        // stale and is dropped, keeping a single loop running.
        Message msg = signalDelayedHandler.obtainMessage(2);
        signalDelayedHandler.sendWithSerial(msg);
    }

    /** 安排自动隐藏 间隔4秒 */
    public void scheduleAutoHide() {
        // Dropping the pending hide restarts the countdown from now. Message 1 carries no serial,
        // so it is delivered unless the handler is paused or its owner is gone.
        if (signalDelayedHandler.hasMessages(1)) {
            signalDelayedHandler.removeMessages(1);
        }

        signalDelayedHandler.sendMessageDelayed(signalDelayedHandler.obtainMessage(1), 4000L);
    }

    public void setGetVideoInfoListener(GetVideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    /** 刷新当前进度 */
    public long refreshProgress() {
        long current = 0;
        // While the user drags, nothing is read or shown and 0 is returned.
        if (videoInfoListener != null && !userSeeking) {
            current = videoInfoListener.getCurrentPosition();

            if (sbarController != null) {
                setSeekBarProgress(current);
            }

            tvCurrTime.setText(StringUtils.formatTime(current));

            setTotalTime(videoInfoListener.getDuration());
        }
        return current;
    }

    private void setSeekBarProgress(long current) {
        if(controllerShown){
            // The cast applies before the division; position is divided by 1000 like the duration
            // in setTotalTime, so progress and max share a scale, e.g. 125500 gives 125.
            setPlayProgress((int) current / 1000);
        }
    }

    @Override
    protected void setTotalTime(long duration){
        tvTotalTime.setText(StringUtils.formatTime(duration));
        // E.g. 125500 gives 125.5, truncated to 125.
        sbarController.setMax((int) (duration / 1000f));
        super.setTotalTime(duration);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            if (animation.equals(showAnimation) || animation.equals(hideAnimation)) {
                animating = true;
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation.equals(showAnimation) || animation.equals(hideAnimation)) {
                // The listener detaches itself; after a hide animation the panel is cleared and
                // set GONE.
                animation.setAnimationListener(null);
                animating = false;
                if (animation.equals(hideAnimation)) {
                    rlytBottomController.clearAnimation();
                    rlytBottomController.setVisibility(GONE);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private class SignalDelayedHandler extends SignalHandler<SimpleMediaController> {

        public SignalDelayedHandler(SimpleMediaController obj) {
            super(obj);
        }

        @Override
        protected void onSignal(SimpleMediaController owner, Message msg) {
            switch (msg.what) {
                case 1:// 隐藏
                    hideController();
                    break;
                case 2:// 进度刷新
                    // Stopping here sends no new message, so the loop ends until
                    // scheduleProgressUpdate is called again.
                    if (progressLoopStopped) {
                        return;
                    }
                    // The next delay is 1000 - pos % 1000 clamped to 800..1000: pos 12345 gives
                    // 655, raised to 800; 12100 gives 900; 12000 gives 1000.
                    long pos;
                    if (controllerShown && !userSeeking) {
                        pos = refreshProgress();
                    } else {
                        // While hidden or seeking, the loop keeps ticking every 900 ms without
                        // reading the position.
                        pos = 100;
                    }

                    // 延迟到下一个整秒附近再刷新
                    sendDelayedWithSerial(signalDelayedHandler.obtainMessage(2), Math.min(Math.max(800, 1000 - pos % 1000), 1000));
                    break;
                case 3:
                    if(tipsView != null && !tipsView.isShowing()){
                    }
                    break;
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userSeeking = true;

            // With seekable set, the pending auto-hide is dropped so the panel stays up during the
            // drag; release schedules it again.
            if(seekable && signalDelayedHandler.hasMessages(1)){
                signalDelayedHandler.removeMessages(1);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if(!seekable && eventListener != null){
                // Reports progress over max as a fraction, e.g. 30 of 120 gives 0.25, with
                // stopTracking true.
                eventListener.onSeek((double) seekBar.getProgress() / (double) seekBar.getMax(), true);
            }
            userSeeking = false;
            // Resumes the refresh loop and restarts the hide countdown after the drag.
            scheduleProgressUpdate();
            scheduleAutoHide();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags report; setProgress calls from the refresh loop arrive with fromUser
            // false.
            if (fromUser && seekable && eventListener != null) {
                eventListener.onSeek((double) progress / (double) seekBar.getMax(), false);
            }
        }
    };


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A panel still shown when reattached gets its timers back, since detaching removed them.
        if (controllerShown) {
            scheduleProgressUpdate();
            scheduleAutoHide();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears pending hide and refresh messages so neither fires for a detached view.
        signalDelayedHandler.removeMessages(1);
        signalDelayedHandler.removeMessages(2);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        if (controllerShown) {
            hideController();
        } else {
            showController();
        }
        return true;
    }

    public void setTipsNoNetListener(ControllerTipsView.OnNoNetClickListener listener) {
        // tipsView is bound in bindViews, so this needs the views bound first.
        tipsView.setOnNetDisconnectListener(listener);
    }

    public interface GetVideoInfoListener {
        long getCurrentPosition();

        long getDuration();
    }

    public interface OnEventListener {
        void onSeek(double devide, boolean stopTracking);

        void onPlayClick();

        void onNextClick();

        void onScreenToggleClick();
    }
}
