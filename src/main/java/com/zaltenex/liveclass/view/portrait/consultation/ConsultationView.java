/*
 * Fragment that shows a one-to-one consultation chat in the portrait layout: a status panel, a
 * message list with pull-to-load history, a name header that can open a user picker popup, and an
 * input row. The presenter drives it through the ConsultationContract.View methods, and it is
 * attached at the end of onCreateView, after the views have been put into a disabled, empty
 * default state. User actions are not handled here; they are posted on RxBus as events for opening
 * text input, toggling the control bar, relogin, loading history and switching conversation.
 * setPresenter and setMaskView must both be called before the view is created, because
 * onCreateView uses both.
 */
package com.zaltenex.liveclass.view.portrait.consultation;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.ListUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OpenPortraitTextInputEvent;
import com.zaltenex.liveclass.flow.message.SwitchControlBarVisibleEvent;
import com.zaltenex.liveclass.flow.message.im.OpenConversationEvent;
import com.zaltenex.liveclass.flow.message.im.QueryHistoryMessageEvent;
import com.zaltenex.liveclass.flow.message.im.ReLoginEvent;
import com.zaltenex.liveclass.model.IMState;
import com.zaltenex.liveclass.model.PortraitPage;
import com.zaltenex.liveclass.widget.im.UserListPopup;

import java.util.List;

public class ConsultationView extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ConsultationContract.View {

    private ConsultationContract.Presenter presenter;

    private RecyclerView recyclerView;
    private ConsultationListAdapter messageAdapter;
    private LinearLayoutManager layoutManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    private View statusLayout;
    private ImageView statusIcon;
    private TextView statusMessage;

    private View inputLayout;
    private View userListAnchor;
    private View nameLayout;
    private TextView consultationName;
    private View arrow;
    private View redDot;
    /**
     * Created on the first tap that shows the list and then reused, so its user click listener is
     * installed only once.
     */
    private UserListPopup userListPopup;
    /**
     * Overlay supplied by the host through setMaskView; it is clickable only while the user list
     * is open, so a tap on it closes the list.
     */
    private View maskView;

    private TextView inputMsg;

    private ImageView plusButton;

    private TextView reloginButton;
    private boolean loaded = false;

    public void setPresenter(ConsultationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void release() {
        presenter.detachView();
        dismissUserList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lc_p_fragment_consultation, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.lc_p_consultation_recyclerview);
        layoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        messageAdapter = new ConsultationListAdapter();
        recyclerView.setAdapter(messageAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.lc_p_consultation_status_swipe);
        // The spinner scales in and travels from 50 to 200 raw pixels down the list; these values
        // are not converted from dp.
        swipeRefreshLayout.setProgressViewOffset(true, 50, 200);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        statusLayout = view.findViewById(R.id.lc_p_consultation_status_layout);
        statusIcon = (ImageView) view.findViewById(R.id.lc_p_consultation_status_icon);
        statusMessage = (TextView) view.findViewById(R.id.lc_p_consultation_status_message);

        userListAnchor = view.findViewById(R.id.lc_p_consultation_user_list_anchor);
        nameLayout = view.findViewById(R.id.lc_p_consultation_name_layout);
        nameLayout.setClickable(true);
        nameLayout.setOnClickListener(this);
        consultationName = (TextView) view.findViewById(R.id.lc_p_consultation_consultation_name);
        arrow = view.findViewById(R.id.lc_p_consultation_arrow);

        redDot = view.findViewById(R.id.lc_p_consultation_red_dot);
        redDot.setVisibility(View.INVISIBLE);

        inputLayout = view.findViewById(R.id.lc_p_consultation_input_layout);

        inputMsg = (TextView) view.findViewById(R.id.lc_p_consultation_input_msg);
        inputMsg.setClickable(true);
        inputMsg.setOnClickListener(this);

        reloginButton = (TextView) view.findViewById(R.id.lc_p_consultation_relogin);
        reloginButton.setClickable(true);
        reloginButton.setOnClickListener(this);

        plusButton = (ImageView) view.findViewById(R.id.lc_p_consultation_plus);
        plusButton.setOnClickListener(this);

        // Defaults before the presenter attaches: unavailable status, no input row, no arrow, a
        // header that ignores taps, and an empty list with pull-to-refresh off.
        updateIMState(IMState.Disable);
        setMultiTalkEnabled(false);

        showEmptyConversation();

        // Attached last so that any state the presenter pushes on attach finds every view bound
        // and is not overwritten by the defaults above.
        presenter.attachView(this);

        return view;
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
    }

    @Override
    public void showConsultation() {
        // The visibility check avoids a redundant transaction, and commitAllowingStateLoss lets
        // the commit run even after the activity has saved its state.
        if (!isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.show(this);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void hideConsultation() {
        if (isVisible()) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.hide(this);
            transaction.commitAllowingStateLoss();
        }

        // The popup is closed even when the fragment was already hidden.
        dismissUserList();
    }

    @Override
    public void updateIMState(IMState imState) {
        if (imState == IMState.Enable) {
            hideStatus();
            inputLayout.setVisibility(View.VISIBLE);

            reloginButton.setVisibility(View.GONE);
        } else if (imState == IMState.Disable) {
            showStatus("暂不可咨询", R.drawable.lc_icon_send_normal);
            inputLayout.setVisibility(View.GONE);

            reloginButton.setVisibility(View.GONE);
        } else if (imState == IMState.Fail) {
            showStatus("连接服务失败", R.drawable.lc_icon_send_normal);
            inputLayout.setVisibility(View.GONE);

            reloginButton.setVisibility(View.VISIBLE);
            reloginButton.setText("重新连接");
            reloginButton.setEnabled(true);
        } else if (imState == IMState.Login) {
            showStatus("连接中...", R.drawable.lc_icon_send_normal);
            inputLayout.setVisibility(View.GONE);

            reloginButton.setVisibility(View.VISIBLE);
            reloginButton.setText("连接中");
            reloginButton.setEnabled(false);
        }
    }

    @Override
    public void setMultiTalkEnabled(boolean redDotVisible) {
        // The flag controls the arrow and whether the name header reacts to taps; turning it off
        // also closes an open user list.
        if (redDotVisible) {
            arrow.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.INVISIBLE);
            dismissUserList();
        }
        nameLayout.setClickable(redDotVisible);
    }

    @Override
    public void showConversation(long userId, String userNickname, long consultationUserId, String consultationUserNickname, List<Message> messages) {
        nameLayout.setVisibility(View.VISIBLE);
        consultationName.setText(consultationUserNickname);
        inputMsg.setHint("欢迎畅所欲言");
        inputMsg.setClickable(true);
        messageAdapter.setUserInfo(userId, userNickname, consultationUserId, consultationUserNickname);
        messageAdapter.setMessages(messages);
        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        // Pull-to-refresh is enabled only while a conversation is shown, so history can be
        // requested only when there is a conversation to load it for.
        swipeRefreshLayout.setEnabled(true);
        loaded = true;

        // An empty conversation triggers one history request automatically instead of waiting for
        // a pull.
        if (ListUtils.isEmpty(messages)) {
            RxBus.getDefault().post(new QueryHistoryMessageEvent());
        }
    }

    @Override
    public void showEmptyConversation() {
        consultationName.setText("");
        inputMsg.setClickable(false);
        messageAdapter.clear();
        messageAdapter.setUserInfo(0, "", 0, "");
        swipeRefreshLayout.setEnabled(false);
        loaded = false;
    }

    @Override
    public void appendMessage(Message message) {
        messageAdapter.addMessage(message);
        // Both append paths scroll to the last item, so the newest message stays in view.
        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void setMessages(List<Message> messages) {
        messageAdapter.addMessages(messages);
        recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
    }

    @Override
    public void appendHistoryMessages(List<Message> messages) {
        // Counted before the insert to tell a first load apart from a page of older messages. When
        // items were already shown, it scrolls to the layout manager's first visible position
        // rather than the end, so loading older history does not jump to the newest message. When
        // the list was empty, it scrolls to the last item like a fresh load.
        int prevCount = messageAdapter.getItemCount();
        messageAdapter.insertHistoryMessages(messages);
        if (prevCount > 0) {
            recyclerView.scrollToPosition(layoutManager.findFirstVisibleItemPosition());
        } else {
            recyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void hideLoading() {
        // Stops the pull-to-refresh spinner that a swipe starts before onRefresh posts the history
        // request.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void updateMessageStatus(Message message) {
        messageAdapter.updateMessage(message);
    }

    @Override
    public void setInputText(String text) {
        inputMsg.setText(text);
    }

    @Override
    public void onClick(View view) {
        // Routes the four views registered in onCreateView by id. Each branch forwards to a
        // handler that posts an event or toggles the popup.
        int id = view.getId();
        if (id == R.id.lc_p_consultation_name_layout) {
            onNameClick(view);
        } else if (id == R.id.lc_p_consultation_input_msg) {
            onInputClick(view);
        } else if (id == R.id.lc_p_consultation_plus) {
            onPlusClick(view);
        } else if (id == R.id.lc_p_consultation_relogin) {
            onReloginClick(view);
        }
    }

    public void showStatus(String message, int icon) {
        statusLayout.setVisibility(View.VISIBLE);
        statusIcon.setImageResource(icon);
        statusMessage.setText(message);
    }

    public void hideStatus() {
        statusLayout.setVisibility(View.GONE);
    }

    private void onNameClick(View view) {
        List<User> userList = presenter.getUsers();
        // When the presenter reports an empty list, the popup is closed rather than shown.
        // Otherwise each tap toggles it, and showing it loads the latest list.
        if (userList != null && userList.size() <= 0) {
            dismissUserList();
            return;
        }

        if (isUserListShowing()) {
            dismissUserList();
        } else {
            showUserList(userList);
        }
    }

    private boolean isUserListShowing() {
        return userListPopup != null && userListPopup.isShowing();
    }

    private void showUserList(List<User> userList) {
        if (userListPopup == null) {
            userListPopup = new UserListPopup(getActivity(), R.layout.lc_popup_im_user_list_portrait,
                    R.layout.lc_list_item_im_user);
            userListPopup.setOnUserClickListener(new UserListPopup.OnUserClickListener() {
                @Override
                public void onUserClick(User user) {
                    // Closes the list first, then asks over RxBus to open the chosen user's
                    // conversation by id.
                    dismissUserList();
                    RxBus.getDefault().post(new OpenConversationEvent(user.getId()));
                }
            });
        }
        userListPopup.setUsers(userList);
        // Shown at the anchor with no horizontal shift and 81dp down, converted to pixels for the
        // screen; for example, 162 pixels at density 2.
        userListPopup.show(userListAnchor, 0, DisplayUtils.dip2px(getActivity(), 81f));
        // A tap outside the popup closes it
        maskView.setClickable(true);
        // The listener is set on every show. dismissUserList only turns clickability off, so the
        // mask stops catching taps while the list is closed.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissUserList();
            }
        });
    }

    private void dismissUserList() {
        // Works when the popup was never created or is already closed; only maskView must be set.
        if (userListPopup != null && userListPopup.isShowing()) {
            userListPopup.dismiss();
        }
        maskView.setClickable(false);
    }

    private void onInputClick(View view) {
        // The event carries the Consultation page and the text currently shown in the input field.
        RxBus.getDefault().post(new OpenPortraitTextInputEvent(PortraitPage.Consultation, inputMsg.getText().toString()));
    }

    private void onPlusClick(View view) {
        // Asks the control bar to toggle; ControlBarPresenter subscribes to this event and calls
        // toggleBar.
        RxBus.getDefault().post(new SwitchControlBarVisibleEvent());
    }

    private void onReloginClick(View view) {
        RxBus.getDefault().post(new ReLoginEvent());
    }

    @Override
    public void onRefresh() {
        // The presenter is expected to call hideLoading once history arrives or fails.
        RxBus.getDefault().post(new QueryHistoryMessageEvent());
    }
}
