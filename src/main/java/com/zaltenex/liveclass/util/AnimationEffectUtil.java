package com.zaltenex.liveclass.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

/**
 * Entrance effects for result icons.
 */
public class AnimationEffectUtil {

    private static final long EFFECT_DURATION = 400;

    /**
     * Pops the view in: it grows from nothing past its size and back while fading in. The
     * listener hears the start and end of the effect.
     */
    public static void startEffect(View view, Animation.AnimationListener listener) {
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setInterpolator(new OvershootInterpolator());
        scale.setDuration(EFFECT_DURATION);
        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(EFFECT_DURATION);
        set.addAnimation(scale);
        set.addAnimation(alpha);
        set.setAnimationListener(listener);
        view.clearAnimation();
        view.startAnimation(set);
    }
}
