/*
 * Carries the panel's new visibility and whether the change was animated, both fixed in the
 * constructor; it reports a change already made, while SetSlideVisibilityEvent asks for one.
 */
package com.zaltenex.liveclass.flow.message.slide;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * The landscape side panel has been shown or hidden.
 */
public class OnSlideVisibilityChangedEvent extends BaseMessage {

    private boolean visible;

    private boolean animated;

    public OnSlideVisibilityChangedEvent(boolean visible, boolean animated) {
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
