/*
 * Pairs the IM status presenter and view: the view receives IM state, user-list, list-button and
 * unread updates, and the presenter supplies the user list on request.
 */
package com.zaltenex.liveclass.view.landscape.title;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.model.IMState;

import java.util.List;

public class IMStatusContract {
    public interface Presenter extends IPresenter<View> {
        List<User> getUsers();
    }

    interface View extends IView<Presenter> {
        void showState(IMState state);

        void showUserList(List<User> users);

        void showUserListButton(boolean show);

        void showUnread(boolean unread);
    }
}
