/*
 * Pairs the full-screen chat history view with its presenter: the view appends messages and
 * toggles its own visibility, while the presenter supplies the complete message list.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

import java.util.List;

public class ChatHistoryFullContract {
    interface View extends IView<Presenter> {
        void appendChat(UserChatInfo info);
        void setChatVisible(boolean visible);
        boolean isChatVisible();
    }

    public interface Presenter extends IPresenter<View> {
        List<UserChatInfo> getChatHistory();
    }
}
