/*
 * Drives the IM controls in the landscape title bar: a re-login button, an open-chat button, a
 * button that toggles a user-list popup, and an unread badge. CallbackFragment lifecycle callbacks
 * bind the widgets and attach the presenter, which then pushes state through the show methods.
 * Clicks become RxBus events (re-login, open conversation), and some state changes post
 * SetTitleViewVisibleEvent, which TitlePresenter handles. The popup is created lazily and
 * dismissed when the view is hidden or destroyed, the IM state leaves Enable, or the list or
 * button goes away.
 */
package com.zaltenex.liveclass.view.landscape.title;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zaltenex.ghost.utils.ListUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.CLog;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.SetTitleViewVisibleEvent;
import com.zaltenex.liveclass.flow.message.im.OpenConversationEvent;
import com.zaltenex.liveclass.flow.message.im.ReLoginEvent;
import com.zaltenex.liveclass.model.IMState;
import com.zaltenex.liveclass.view.landscape.im.UserListPopup;
import com.zaltenex.liveclass.widget.CallbackFragment;

import java.util.List;

/**
 * 展示当前IM模块状态的子View
 */
public class IMStatusView implements View.OnClickListener, IMStatusContract.View, CallbackFragment.Callback {
    private CallbackFragment callbackFragment;

    private IMStatusContract.Presenter presenter;

    private View titleBar;
    private Button reLoginButton;
    private Button openChatButton;
    private View openListButton;
    private View unreadView;

    /**
     * Stays null until the list button is first clicked and is reused after that, so every use
     * checks for null.
     */
    private UserListPopup userListPopup;

    public IMStatusView(CallbackFragment callbackFragment) {
        this.callbackFragment = callbackFragment;
        // From here on the lifecycle methods below are driven by that fragment; setPresenter must
        // be called before onViewCreated, which dereferences presenter.
        this.callbackFragment.addCallback(this);
    }

    public void setPresenter(IMStatusContract.Presenter presenter) {
        CLog.i("LC:IMStatusView", "setPresenter");

        this.presenter = presenter;
    }

    @Override
    public void onViewCreated(android.view.View view) {
        CLog.i("LC:IMStatusView", "onCreateView");

        titleBar = view.findViewById(R.id.lc_title_bar);

        reLoginButton = (Button) view.findViewById(R.id.lc_im_re_login);
        reLoginButton.setOnClickListener(this);

        openChatButton = (Button) view.findViewById(R.id.lc_im_open_chat);
        openChatButton.setOnClickListener(this);

        openListButton = view.findViewById(R.id.lc_im_open_list);
        openListButton.setOnClickListener(this);

        unreadView = view.findViewById(R.id.lc_im_unread);

        // Must follow all findViewById calls: attachView immediately calls showState and the other
        // show methods, which use these widgets.
        presenter.attachView(this);
    }

    @Override
    public void onDetach2() {

    }

    @Override
    public void onDestroyView2() {
        CLog.i("LC:IMStatusView", "onDestroyView");

        presenter.detachView();

        // The popup is anchored to openListButton, so it is closed together with the view it hangs
        // from.
        dismissUserList();
    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onHiddenChanged2(boolean hidden) {
        if (hidden) {
            dismissUserList();
        }
    }

    @Override
    public void showState(IMState state) {
        // Enable shows only the open-chat button here; the presenter sets the list button and
        // badge by separate calls. Every other handled state hides the chat controls and closes
        // the popup.
        if (state == IMState.Enable) {
            reLoginButton.setVisibility(android.view.View.GONE);
            openChatButton.setVisibility(android.view.View.VISIBLE);
        } else if (state == IMState.Disable) {
            reLoginButton.setVisibility(android.view.View.GONE);
            openChatButton.setVisibility(android.view.View.GONE);
            openListButton.setVisibility(android.view.View.GONE);
            unreadView.setVisibility(android.view.View.GONE);
            dismissUserList();
        } else if (state == IMState.Fail) {
            reLoginButton.setVisibility(android.view.View.VISIBLE);
            openChatButton.setVisibility(android.view.View.GONE);
            openListButton.setVisibility(android.view.View.GONE);
            unreadView.setVisibility(android.view.View.GONE);
            dismissUserList();

            // Fail also posts a request to show the title bar, exposing the re-login button.
            RxBus.getDefault().post(new SetTitleViewVisibleEvent(true, false));
        } else if (state == IMState.Login) {
            reLoginButton.setVisibility(android.view.View.GONE);
            openChatButton.setVisibility(android.view.View.GONE);
            openListButton.setVisibility(android.view.View.GONE);
            unreadView.setVisibility(android.view.View.GONE);
            dismissUserList();
        }
    }

    @Override
    public void showUserList(List<User> users) {
        // Before the popup exists there is nothing to update; it reads the list from the presenter
        // when it is created.
        if (userListPopup != null) {
            userListPopup.setUsers(users);
        }

        if (ListUtils.isEmpty(users)) {
            dismissUserList();
        }
    }

    @Override
    public void showUserListButton(boolean show) {
        openListButton.setVisibility(show ? android.view.View.VISIBLE : android.view.View.GONE);

        if (!show) {
            dismissUserList();
        }
    }

    @Override
    public void showUnread(boolean unread) {
        unreadView.setVisibility(unread ? android.view.View.VISIBLE : android.view.View.GONE);

        if (unread) {
            // Only a set unread flag posts the title event; clearing the flag leaves the bar's
            // visibility alone.
            RxBus.getDefault().post(new SetTitleViewVisibleEvent(true));
        }
    }

    private void openChat() {
        // Conversation requests carry a sender id: the chat button sends 0, and a user tapped in
        // the popup sends that user's id.
        openConversation(0);
    }

    private void openConversation(long senderId) {
        // Closing the popup first means that tapping a user both opens that conversation and
        // removes the list.
        dismissUserList();

        RxBus.getDefault().post(new OpenConversationEvent(senderId));
    }

    private void reLogin() {
        RxBus.getDefault().post(new ReLoginEvent());
    }

    private void toggleUserList() {
        if (isUserListShowing()) {
            dismissUserList();
        } else {
            showUserListPopup();
        }
    }

    private boolean isUserListShowing() {
        return userListPopup != null && userListPopup.isShowing();
    }

    private void showUserListPopup() {
        if (userListPopup == null) {
            userListPopup = new UserListPopup(callbackFragment.getActivity());

            userListPopup.setListener(new UserListPopup.Listener() {
                @Override
                public void onUserClick(User user) {
                    openConversation(user.getId());
                }
            });

            // Seeds the list only at creation; later lists come in through showUserList.
            userListPopup.setUsers(presenter.getUsers());
        }

        // 纵向偏移：标题栏与按钮高度差的一半
        int yOff = (titleBar.getHeight() - openListButton.getHeight()) / 2;

        // Example: a 120 px title bar and an 80 px button give yOff = (120 - 80) / 2 = 20, so the
        // popup is placed 20 px below the button's bottom edge.
        userListPopup.showAsDropDown(openListButton, 0, yOff);

        // 标题栏
        RxBus.getDefault().post(new SetTitleViewVisibleEvent(true, false));
    }

    private void dismissUserList() {
        if (userListPopup != null) {
            userListPopup.dismiss();
        }
    }

    @Override
    public void onClick(android.view.View v) {
        int viewId = v.getId();

        // Dispatches by view id because one listener serves all three buttons.
        if (viewId == R.id.lc_im_re_login) {
            reLogin();
        } else if (viewId == R.id.lc_im_open_chat) {
            openChat();
        } else if (viewId == R.id.lc_im_open_list) {
            toggleUserList();
        }
    }
}
