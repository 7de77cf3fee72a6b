package com.zaltenex.liveclass.flow.message.ui;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Asks the landscape action bar to show its more-action menu.
 */
public class ShowMoreActionEvent extends BaseMessage {

    public ShowMoreActionEvent() {
    }
}
