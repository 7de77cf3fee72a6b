/*
 * Contract for the small chat overlay: the presenter only pushes lines and visibility into the
 * view, so its own interface adds no methods.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

public class ChatHistoryMinContract {
    interface View extends IView<Presenter> {
        void appendChat(UserChatInfo info);
        void setChatVisible(boolean visible);
    }

    public interface Presenter extends IPresenter<View> {
    }
}
