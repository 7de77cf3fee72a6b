/*
 * Reports whether the whiteboard thumb is visible, through a single boolean set at construction.
 */
package com.zaltenex.liveclass.flow.message;

public class OnWhiteboardThumbVisibleEvent extends BaseMessage {

    private boolean thumbVisible;

    public OnWhiteboardThumbVisibleEvent(boolean thumbVisible) {
        this.thumbVisible = thumbVisible;
    }

    public boolean getThumbVisible() {
        return thumbVisible;
    }
}
