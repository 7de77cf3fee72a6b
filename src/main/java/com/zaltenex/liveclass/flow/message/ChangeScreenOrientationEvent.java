/*
 * Requests a screen orientation, holding a ScreenOrientation that is set once in the constructor
 * and returned unchanged by getOrientation.
 */
package com.zaltenex.liveclass.flow.message;

import com.zaltenex.ghost.model.ScreenOrientation;

public class ChangeScreenOrientationEvent extends BaseMessage {

    ScreenOrientation orientation;

    public ChangeScreenOrientationEvent(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }
}
