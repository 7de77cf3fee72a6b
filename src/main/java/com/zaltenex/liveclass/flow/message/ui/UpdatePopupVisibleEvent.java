package com.zaltenex.liveclass.flow.message.ui;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * A popup (notice, answer card, goods, coupon, guide) has been shown or hidden; the activity
 * updates what depends on whether a popup is up.
 */
public class UpdatePopupVisibleEvent extends BaseMessage {

    public UpdatePopupVisibleEvent() {
    }
}
