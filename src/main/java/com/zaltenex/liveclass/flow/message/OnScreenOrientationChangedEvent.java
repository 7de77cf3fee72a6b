/*
 * Reports a screen orientation change; it has the same shape as ChangeScreenOrientationEvent but
 * is a distinct type, so receivers tell the two apart by class.
 */
package com.zaltenex.liveclass.flow.message;

import com.zaltenex.ghost.model.ScreenOrientation;

public class OnScreenOrientationChangedEvent extends BaseMessage {

    ScreenOrientation orientation;

    public OnScreenOrientationChangedEvent(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }
}
