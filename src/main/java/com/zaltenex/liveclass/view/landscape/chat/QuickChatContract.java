/*
 * Declares the quick-phrase MVP pair: the presenter supplies phrases and limits and turns a
 * message into an int result code, while the view reports and toggles panel visibility and redraws
 * recent phrases.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

import java.util.List;

public class QuickChatContract {
    public interface Presenter extends IPresenter<View> {
        int validateMessage(String message);

        List<String> getDefaultPhrases();

        List<String> getRecentPhrases();

        int getTimeLimit();

        int getLengthLimit();
    }

    interface View extends IView<Presenter> {
        boolean isPanelVisible();

        void showPanel();

        void hidePanel();

        void refreshRecent();
    }
}
