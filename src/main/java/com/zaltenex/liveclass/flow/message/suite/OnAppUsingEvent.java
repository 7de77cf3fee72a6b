package com.zaltenex.liveclass.flow.message.suite;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * The app the teacher uses in the main area (AppId) has changed.
 */
public class OnAppUsingEvent extends BaseMessage {

    private int appId;

    public OnAppUsingEvent(int appId) {
        this.appId = appId;
    }

    public int getAppId() {
        return appId;
    }
}
