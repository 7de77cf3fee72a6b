package zaltenex.com.offlinecourse;

import java.util.Locale;

/**
 * Text helpers of the player.
 */
public class StringUtils {

    /**
     * A play time in ms as "mm:ss", or "h:mm:ss" from one hour on; a negative time shows as 00:00.
     */
    public static String formatTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
