/*
 * Defines both sides of the landscape private chat: the presenter takes outgoing text and returns
 * a send result, and the view receives a whole conversation, added messages, status changes and
 * the end of a history refresh.
 */
package com.zaltenex.liveclass.view.landscape.im;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.im.Message;
import com.zaltenex.liveclass.model.SendMessageResult;

import java.util.List;

/**
 * 私聊会话的界面层协议
 */

public class ConversationContract {
    public interface Presenter extends IPresenter<View> {
        public SendMessageResult sendMessage(String content);
    }

    /**
     * Package-private, so only classes in this package can implement or refer to the view side.
     */
    interface View extends IView<Presenter> {
        void showConversation(long selfId, long peerId, String nickname, List<Message> messages);
        boolean isConversationShowing();
        void appendMessages(List<Message> messages);
        void prependMessages(List<Message> messages);
        void updateMessageStatus(Message message);
        void stopRefreshing();
    }
}
