/*
 * Builds ready-to-start slide animations for page transitions. The four vertical ones are view
 * TranslateAnimations measured in multiples of the view's own height, with fill-after so the view
 * stays where it ends; the four horizontal ones are ObjectAnimators on the target's translationX,
 * sliding to the right by a fixed 258 dp or to the left by the full screen width. Callers get the
 * animation back and start it themselves.
 */
package com.android.tiku.architect.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 页面切换动画
 */
public class AnimationUtils {

    private final int topHeight = 64;
    private final int bottomHeight = 64;

    public static TranslateAnimation getTopInAnimation(long duration) {
        // Y goes from -1 (one own height above) to 0, so the view slides down into place from the
        // top.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF,
                0);
        setupAnimation(ta, duration);
        return ta;
    }

    public static TranslateAnimation getTopOutAnimation(long duration) {
        // Y goes from 0 to -1, so the view slides up and out above its place.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        setupAnimation(ta, duration);
        return ta;
    }

    public static TranslateAnimation getBottomInAnimation(long duration) {
        // Y starts one own height below (1) and ends at 0, so the view slides up into place.
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF,
                0);
        setupAnimation(ta, duration);
        return ta;
    }

    /**
     * Y ends one own height below, so the view slides down and out.
     */
    public static TranslateAnimation getBottomOutAnimation(long duration) {
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        setupAnimation(ta, duration);
        return ta;
    }

	public static ObjectAnimator getRightInAnimation(Context context, View target, long duration) {
		// Starts 258 dp to the right and moves to 0, so the view slides in from the right edge
		// side.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", getTranslationX(context), 0);
		animator.setDuration(duration);
		return animator;
	}
	
	public static ObjectAnimator getRightOutAnimation(Context context, View target, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", 0, getTranslationX(context));
		animator.setDuration(duration);
		return animator;
	}
	
	public static ObjectAnimator getLeftInAnimation(Context context, View target, long duration) {
		// Starts one full screen width to the left (negative X) and slides to 0.
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -getLeftTranslationX(context), 0);
		animator.setDuration(duration);
		return animator;
	}
	
	public static ObjectAnimator getLeftOutAnimation(Context context, View target, long duration) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", 0, -getLeftTranslationX(context));
	    animator.setDuration(duration);
	    return animator;
	}

    private static void setupAnimation(Animation animation, long duration) {
        // Fill-after keeps the view drawn at the end position instead of snapping back when the
        // animation finishes.
        animation.setFillAfter(true);
        animation.setDuration(duration);
    }
    
    private static int dpToPx(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 258 dp gives
	    // 387.5 and becomes 387.
	    return (int) (dp * scale + 0.5f);
    }
    
    private static int getTranslationX(Context context) {
		return dpToPx(context, 258);
	}
    
    private static int getLeftTranslationX(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// The whole display width in pixels, so the view travels fully off the left side of the
		// screen.
		return outMetrics.widthPixels;
	}

}
