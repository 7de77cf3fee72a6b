/*
 * Contract for landscape chat input: the view shows and hides an input box, and the presenter
 * sends text and reports time and length limits.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class ChatInputContract {
    interface View extends IView<Presenter> {
        void showInput(String prompt, String optText);
        boolean isInputShowing();
        void hideInput();
    }
    public interface Presenter extends IPresenter<View> {
        int sendMessage(String text);
        int getTimeLimit();
        int getLengthLimit();
    }
}
