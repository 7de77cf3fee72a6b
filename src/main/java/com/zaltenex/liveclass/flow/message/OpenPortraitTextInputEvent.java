/*
 * Asks for portrait text input to open on the given page, seeded with text; its counterpart
 * OnPortraitTextInputCloseEvent also carries a PortraitPage, plus the final content.
 */
package com.zaltenex.liveclass.flow.message;

import com.zaltenex.liveclass.model.PortraitPage;

public class OpenPortraitTextInputEvent extends BaseMessage {

    private PortraitPage portraitPage;
    private String text;

    public OpenPortraitTextInputEvent(PortraitPage portraitPage, String text) {
        this.portraitPage = portraitPage;
        this.text = text;
    }

    public PortraitPage getPortraitPage() {
        return portraitPage;
    }

    public String getText() {
        return text;
    }
}
