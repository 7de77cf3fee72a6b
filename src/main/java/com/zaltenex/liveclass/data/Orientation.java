/*
 * Holds the current screen orientation as process-wide static state, Landscape until
 * setOrientation is called, with equality checks for Portrait and Landscape.
 */
package com.zaltenex.liveclass.data;

import com.zaltenex.ghost.model.ScreenOrientation;

public class Orientation {

    private static ScreenOrientation orientation = ScreenOrientation.Landscape;

    public static void setOrientation(ScreenOrientation screenOrientation) {
        orientation = screenOrientation;
    }

    public static ScreenOrientation getOrientation() {
        return orientation;
    }

    /**
     * If null was set, both this check and isLandscape return false.
     */
    public static boolean isPortrait() {
        return orientation == ScreenOrientation.Portrait;
    }

    public static boolean isLandscape() {
        return orientation == ScreenOrientation.Landscape;
    }
}
