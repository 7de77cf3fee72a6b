package com.android.tiku.architect.common.message;

/**
 * Tells themed screens that the theme changed.
 */
public class ThemeMessage extends BaseMessage<ThemeMessage.Type> {

    public enum Type {
        CHANGETHEME
    }

    public ThemeMessage(Type type) {
        super(type);
    }
}
