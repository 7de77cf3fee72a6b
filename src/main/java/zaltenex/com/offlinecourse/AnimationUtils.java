package zaltenex.com.offlinecourse;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * The slide animations of the player's bottom control bar.
 */
public class AnimationUtils {

    /** Slides a view up from below its own bottom edge into place. */
    public static TranslateAnimation createShowAnimation(long duration) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        return animation;
    }

    /** Slides a view down out of place, below its own bottom edge. */
    public static TranslateAnimation createHideAnimation(long duration) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(duration);
        return animation;
    }
}
