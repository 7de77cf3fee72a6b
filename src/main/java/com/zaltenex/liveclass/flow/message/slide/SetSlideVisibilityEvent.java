package com.zaltenex.liveclass.flow.message.slide;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Asks the landscape side panel to show or hide, with or without animation.
 */
public class SetSlideVisibilityEvent extends BaseMessage {

    private boolean visible;

    private boolean animated;

    public SetSlideVisibilityEvent(boolean visible, boolean animated) {
        this.visible = visible;
        this.animated = animated;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAnimated() {
        return animated;
    }
}
