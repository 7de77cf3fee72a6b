package com.zaltenex.liveclass.flow.message;

/**
 * Asks to show or hide the whiteboard page thumbnails, with or without animation.
 */
public class SetWhiteboardThumbVisibleEvent extends BaseMessage {

    private boolean visible;

    private boolean animated;

    public SetWhiteboardThumbVisibleEvent(boolean visible, boolean animated) {
        this.visible = visible;
        this.animated = animated;
    }

    public boolean getVisible() {
        return visible;
    }

    public boolean isAnimated() {
        return animated;
    }
}
