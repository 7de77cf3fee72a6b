/*
 * Defines the MVP contract for the discussion page: the presenter takes only the teacher-only
 * switch and drives the view, which init fills, addMessage and addInfo extend, setInputMessage
 * gives draft text, and show and hide toggle.
 */
package com.zaltenex.liveclass.view.portrait.discuss;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

import java.util.List;

public class DiscussContract {
    public interface Presenter extends IPresenter<View> {
        void setOnlyTeacher(boolean onlyTeacher);
    }

    interface View extends IView<Presenter> {
        void show();

        void setMyUid(long uid);

        void init(long myUid, boolean onlyTeacher, List<UserChatInfo> msgs);

        void addMessage(UserChatInfo list);

        void addInfo(String text);

        void setInputMessage(String msg);

        void hide();
    }
}
