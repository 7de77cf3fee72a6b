package com.zaltenex.ghost.model;

/**
 * Screen orientation of the live class. The int value is what gets stored in preferences, so
 * the values must stay stable.
 */
public enum ScreenOrientation {
    None(0),
    Portrait(1),
    Landscape(2);

    private final int value;

    ScreenOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives None.
     */
    public static ScreenOrientation fromValue(int value) {
        for (ScreenOrientation orientation : values()) {
            if (orientation.value == value) {
                return orientation;
            }
        }
        return None;
    }
}
