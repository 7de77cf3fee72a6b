/*
 * Names the AppType that should take the main display; the value is stored as given, so null is
 * not rejected.
 */
package com.zaltenex.liveclass.flow.message.app;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.view.app.AppType;

/**
 * 改变主显画面事件
 */
public class ChangeMainDisplayEvent extends BaseMessage {

    private AppType appType;

    public ChangeMainDisplayEvent(AppType appType) {
        this.appType = appType;
    }

    public AppType getAppType() {
        return appType;
    }
}
