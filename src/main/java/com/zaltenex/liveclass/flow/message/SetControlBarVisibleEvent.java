/*
 * Sets control bar visibility to an explicit value, unlike SwitchControlBarVisibleEvent, which
 * carries no value.
 */
package com.zaltenex.liveclass.flow.message;

public class SetControlBarVisibleEvent extends BaseMessage {

    private boolean controlBarVisible;

    public SetControlBarVisibleEvent(boolean controlBarVisible) {
        this.controlBarVisible = controlBarVisible;
    }

    public boolean getControlBarVisible() {
        return controlBarVisible;
    }
}
