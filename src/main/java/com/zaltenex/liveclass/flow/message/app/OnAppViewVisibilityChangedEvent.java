/*
 * Pairs an AppType with its new visibility flag; because it does not extend BaseMessage, code
 * typed on BaseMessage cannot accept it.
 */
package com.zaltenex.liveclass.flow.message.app;

import com.zaltenex.liveclass.view.app.AppType;

/**
 * App View 显示状态改变
 */
public class OnAppViewVisibilityChangedEvent {

    private AppType appType;
    private boolean visible;

    public OnAppViewVisibilityChangedEvent(AppType appType, boolean visible) {
        this.appType = appType;
        this.visible = visible;
    }

    public AppType getAppType() {
        return appType;
    }

    public boolean getVisible() {
        return visible;
    }
}
