/*
 * Runs a mic countdown inside a popup's view. A scaling, fading digit counts 3, 2, 1, 0 at one
 * second per step. Then moveToMic hides the digit layout and hands MicCountdonwView the mic icon
 * and a handler. When that handler receives a message whose what is 3, the view is translated to
 * the target point over one second and the listener's onFinished runs. The running flag blocks
 * restarts, and the cancelled flag is checked at every asynchronous step, so stop() halts the
 * chain wherever it is.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.widget.MicCountdonwView;

import java.lang.ref.WeakReference;

public class CountdownAnimation {

    public interface Listener {
        void onFinished();
    }

    private View rootView;

    private AnimatorSet animatorSet;
    private Animator[] animators;

    private AnimatorHandler handler;
    private int iconWidth;
    private int iconHeight;
    private float targetX;
    private float targetY;

    private Listener listener;

    /**
     * Starts true so stray callbacks do nothing before the first start. The running flag
     * separately guards start and stop against repeat calls.
     */
    private boolean cancelled = true;
    private boolean running = false;

    private RelativeLayout countdownLayout;
    private TextView countdownText;
    private MicCountdonwView countdownView;

    public CountdownAnimation(View rootView) {
        this.rootView = rootView;
    }

    public void start(float targetX, float targetY, Listener listener) {
        // A start call while running is ignored; the first call's target and listener are kept.
        if (!running) {
            running = true;
            this.targetX = targetX;
            this.targetY = targetY;
            this.listener = listener;

            cancelled = false;
            rootView.setVisibility(View.VISIBLE);

            countdownText = (TextView) rootView.findViewById(R.id.tv2);
            countdownText.setAlpha(1.0f);
            countdownText.setScaleX(1.0f);
            countdownText.setScaleY(1.0f);

            countdownView = (MicCountdonwView) rootView.findViewById(R.id.myview);
            // Clears the previous run's sizes, handler and icon, and translation is zeroed below
            // so the view starts from its laid-out position.
            countdownView.init(0.0f, 0.0f, null, null);
            countdownView.setTranslationX(0.0f);
            countdownView.setTranslationY(0.0f);

            TextView lastTwoSeconds = (TextView) rootView.findViewById(R.id.tv1);
            lastTwoSeconds.setAlpha(1.0f);

            countdownLayout = (RelativeLayout) rootView.findViewById(R.id.rl);
            countdownLayout.setVisibility(View.VISIBLE);

            // Each run gets a new handler. The delayed runnable compares against it, so a stop and
            // restart within the 50 ms delay doesn't start the count twice.
            handler = new AnimatorHandler(this);
            final AnimatorHandler runHandler = handler;
            countdownText.setText("3");
            countdownText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled && handler == runHandler) runCountdown(3);
                }
            }, 50);

        }
    }

    public void stop() {
        if (running) {
            running = false;
            listener = null;

            // cancelled must be set before cancelling. AnimatorSet.cancel fires onAnimationEnd,
            // and the chained listeners check cancelled to decide whether to continue.
            cancelled = true;
            cancelAnimatorSet(animatorSet);
            rootView.setVisibility(View.GONE);
        }
    }

    private void cancelAnimatorSet(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.setTarget(null);
            for (Animator animator : animatorSet.getChildAnimations()) {
                animator.removeAllListeners();
                animator.setTarget(null);
            }
        }
        if (animators != null) {
            animators = null;
        }
    }

    private void runCountdown(final int seconds) {
        countdownText.setText(String.valueOf(seconds));

        animators = new Animator[3];
        // Three evenly spaced keyframes: the digit grows to 1.5 by 500 ms and ends at 0.8. Alpha
        // holds at 1 for the first half, then fades to 0 over the last 500 ms.
        animators[0] = ObjectAnimator.ofFloat(countdownText, "scaleX", 1.0f, 1.5f, 0.8f);
        animators[1] = ObjectAnimator.ofFloat(countdownText, "scaleY", 1.0f, 1.5f, 0.8f);
        countdownText.setPivotX(countdownText.getWidth() / 2);
        countdownText.setPivotY(countdownText.getHeight() / 2);
        animators[2] = ObjectAnimator.ofFloat(countdownText, "alpha", 1.0f, 1.0f, 0.0f);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animators[0].setDuration(1000);
        animators[1].setDuration(1000);
        animators[2].setDuration(1000);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (!cancelled) {
                    // Counts down by recursion: runCountdown(3) ends and starts 2, then 1, then 0.
                    // When the step for 0 ends, moveToMic follows, so four digits are shown in
                    // four seconds.
                    if (seconds > 0) {
                        runCountdown(seconds - 1);
                    } else {
                        moveToMic();
                    }
                }
            }
        });
        animatorSet.start();
    }

    private void moveToMic() {
        countdownLayout.setVisibility(View.GONE);

        Bitmap micIcon = BitmapFactory.decodeResource(rootView.getResources(), R.drawable.lc_getmic);
        // The icon size is read from resources only on the first move and then reused for later
        // runs.
        if (iconWidth <= 0 || iconHeight <= 0) {
            iconWidth = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.lc_action_button_width);
            iconHeight = rootView.getContext().getResources().getDimensionPixelSize(R.dimen.lc_action_button_height);
        }
        // Integer arithmetic: a width of 100 gives 100*2/3 = 66. fromSize comes from the width and
        // toSize from the height.
        float fromSize = iconWidth * 2 / 3;
        float toSize = iconHeight * 2 / 3;
        countdownView.init(fromSize, toSize, handler, micIcon);
    }

    /**
     * Static, holding only a weak reference, so queued messages do not keep the animation object
     * alive.
     */
    private static class AnimatorHandler extends Handler {
        private WeakReference<CountdownAnimation> animationRef;

        public AnimatorHandler(CountdownAnimation appends) {
            animationRef = new WeakReference<>(appends);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final CountdownAnimation animation = animationRef.get();
            if (animation == null) return;

            // Only a message whose what is 3 starts the move; any other message is ignored.
            if (msg.what == 3) {
                animation.animators = new Animator[2];
                // Moves the view's centre onto the target. For example, left 100 and right 300
                // give a centre of 200, and with targetX 800, deltaX is 600.
                float deltaX = animation.targetX - (animation.countdownView.getLeft() + animation.countdownView.getRight()) / 2;
                float deltaY = animation.targetY - (animation.countdownView.getTop() + animation.countdownView.getBottom()) / 2;
                animation.animators[0] = ObjectAnimator.ofFloat(animation.countdownView, "translationX", 0.0f, deltaX);
                animation.animators[1] = ObjectAnimator.ofFloat(animation.countdownView, "translationY", 0.0f, deltaY);

                animation.animatorSet = new AnimatorSet();
                animation.animators[0].setDuration(1000);
                animation.animators[1].setDuration(1000);
                animation.animatorSet.playTogether(animation.animators);
                animation.animatorSet.start();
                animation.animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation2) {
                        super.onAnimationEnd(animation2);
                        CountdownAnimation current = animationRef.get();
                        if (current == null) return;

                        // Skips the callback after a stop. Otherwise it resets both flags so a
                        // later start is accepted, and hides the root before notifying the
                        // listener.
                        if (!current.cancelled) {
                            current.cancelled = true;
                            current.running = false;
                            current.rootView.setVisibility(View.GONE);
                            if (animation.listener != null) {
                                animation.listener.onFinished();
                            }
                        }
                    }
                });
            }
        }
    }
}
