package com.zaltenex.liveclass.view.portrait.consultation;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.model.IMState;

import java.util.List;

/**
 * Consultation Contract
 */
public class ConsultationContract {
    /**
     * Package-private. The presenter's event callbacks call these methods on the main thread.
     */
    interface View extends IView<Presenter> {
        /**
         * Update IM state
         */
        void updateIMState(IMState state);

        /**
         * Set multi-talk enabled state
         */
        void setMultiTalkEnabled(boolean enabled);

        /**
         * Show conversation
         */
        void showConversation(long orgId, String orgName, long teacherId, String teacherName, List<Message> messages);

        /**
         * Show consultation view
         */
        void showConsultation();

        /**
         * Hide consultation view
         */
        void hideConsultation();

        /**
         * Show empty conversation
         */
        void showEmptyConversation();

        /**
         * Set messages
         */
        void setMessages(List<Message> messages);

        /**
         * Append a message
         */
        void appendMessage(Message message);

        /**
         * Update message status
         */
        void updateMessageStatus(Message message);

        /**
         * Append history message
         */
        void appendHistoryMessages(List<Message> messages);

        /**
         * Hide loading view
         */
        void hideLoading();

        /**
         * Set input text
         */
        void setInputText(String text);
    }

    /**
     * The assistant list comes from IMComponent.getAssistantList as returned, with no copy made
     * here.
     */
    public interface Presenter extends IPresenter<View> {
        /**
         * Get assistant list of IM
         */
        List<User> getUsers();
    }
}
