package com.zaltenex.liveclass.flow.message;

/**
 * Asks the landscape title bar to show or hide; a shown bar with autoDismiss hides itself
 * after a few seconds. The one-argument form dismisses automatically.
 */
public class SetTitleViewVisibleEvent extends BaseMessage {

    private boolean visible;

    private boolean autoDismiss;

    public SetTitleViewVisibleEvent(boolean visible, boolean autoDismiss) {
        this.visible = visible;
        this.autoDismiss = autoDismiss;
    }

    public SetTitleViewVisibleEvent(boolean visible) {
        this(visible, true);
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }
}
