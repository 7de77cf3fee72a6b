/*
 * Names the target PortraitPage for a page switch; the value is stored at construction and read
 * via getPortraitPage, the same shape OnPortraitPageChangedEvent uses.
 */
package com.zaltenex.liveclass.flow.message.page;

import com.zaltenex.liveclass.flow.message.BaseMessage;
import com.zaltenex.liveclass.model.PortraitPage;

/**
 * Event 切换竖屏页面
 */

public class ChangePortraitPageEvent extends BaseMessage {
    private PortraitPage portraitPage;

    public ChangePortraitPageEvent(PortraitPage portraitPage) {
        this.portraitPage = portraitPage;
    }

    public PortraitPage getPortraitPage() {
        return portraitPage;
    }
}
