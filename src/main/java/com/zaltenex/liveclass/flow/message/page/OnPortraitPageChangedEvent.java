/*
 * Holds the PortraitPage passed to its constructor and returns it from getPortraitPage; unlike
 * ChangePortraitPageEvent, this class does not extend BaseMessage.
 */
package com.zaltenex.liveclass.flow.message.page;

import com.zaltenex.liveclass.model.PortraitPage;

/**
 * Message: 竖屏页面切换回调
 */

public class OnPortraitPageChangedEvent {
    private PortraitPage portraitPage;

    public OnPortraitPageChangedEvent(PortraitPage portraitPage) {
        this.portraitPage = portraitPage;
    }

    public PortraitPage getPortraitPage() {
        return portraitPage;
    }
}
