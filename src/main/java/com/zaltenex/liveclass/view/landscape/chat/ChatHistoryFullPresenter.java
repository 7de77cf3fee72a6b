/*
 * Bridges the chat service to the full-screen history view. A listener registered at construction
 * forwards each received message to whichever view is attached, and visibility toggles go through
 * that view. The listener outlives any single view, so attach and detach only swap the view
 * reference, and release must run to unregister it.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import com.zaltenex.liveclass.flow.service.chat.ChatListener;
import com.zaltenex.liveclass.flow.service.chat.ChatListenerImpl;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;
import com.zaltenex.liveclass.flow.service.course.CourseService;

import java.util.List;

public class ChatHistoryFullPresenter implements ChatHistoryFullContract.Presenter {
    private ChatHistoryFullContract.View view;
    private ChatService chatService;
    private ChatListener chatListener;

    public ChatHistoryFullPresenter(ChatService chatService, CourseService courseService) {
        this.chatService = chatService;
        chatListener = new ChatListenerImpl() {
            @Override
            public void onChatMessageReceived(UserChatInfo info) {
                // Messages can arrive while no view is attached, between detachView and the next
                // attachView; those are not forwarded.
                if (view != null) {
                    view.appendChat(info);
                }
            }
        };
        this.chatService.addChatListener(chatListener);
    }

    @Override
    public void attachView(ChatHistoryFullContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        // Unregisters the listener added in the constructor; without this call the service keeps
        // calling into this presenter.
        chatService.removeChatListener(chatListener);
        chatListener = null;
    }

    @Override
    public List<UserChatInfo> getChatHistory() {
        return chatService.getChatHistory();
    }

    /**
     * 如果显示了聊天全屏的话，关闭聊天全屏窗口
     * @return 是否作了关闭聊天窗口
     */
    public boolean hideFullChat() {
        boolean fullChatHidden = false;
        if (view != null && view.isChatVisible()) {
            view.setChatVisible(false);
            fullChatHidden = true;
        }
        return fullChatHidden;
    }

    /**
     * 如果没有显示聊天室显示聊天室
     * @return 是否作了显示
     */
    public boolean showFullChat() {
        boolean done = false;
        if (view != null && !view.isChatVisible()) {
            view.setChatVisible(true);
            done = true;
        }
        return done;
    }
}
