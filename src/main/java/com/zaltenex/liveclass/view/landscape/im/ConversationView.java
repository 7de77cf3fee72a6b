/*
 * Landscape private-chat dialog: it sizes itself from the screen height, shows a peer's name and
 * messages in a MessageListView, and sends typed text through its presenter. Data comes in from
 * the presenter through showConversation, appendMessages, prependMessages and updateMessageStatus.
 * Pulling down for history and closing the dialog are reported outward as RxBus events.
 * setPresenter has to run before the send button is used, because sending calls the presenter
 * directly.
 */
package com.zaltenex.liveclass.view.landscape.im;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltenex.ghost.utils.DisplayUtils;
import com.zaltenex.ghost.utils.ListUtils;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.Message;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.im.CloseConversationEvent;
import com.zaltenex.liveclass.flow.message.im.QueryHistoryMessageEvent;
import com.zaltenex.liveclass.model.SendMessageResult;

import java.util.List;

/**
 * 显示私聊历史消息的Dialog实现
 */

public class ConversationView extends Dialog implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, ConversationContract.View {
    /**
     * Null until setPresenter; release and sendCurrentMessage dereference it without a check.
     */
    private ConversationContract.Presenter presenter;

    private TextView nameView;
    private MessageListView messageList;
    private EditText inputView;

    private SwipeRefreshLayout refreshLayout;
    private Button sendButton;

    public ConversationView(Context context) {
        super(context, R.style.lc_ChatInputDialog);
        setContentView(R.layout.lc_dialog_im_chat);

        // Height is the screen height minus 150px and width is 1.2 times that; a 1080px-high
        // screen gives 930px by 1116px.
        int height = DisplayUtils.getScreenHeight(getContext()) - 150;
        int width = (int) (height * 1.2);
        getWindow().setLayout(width, height);

        nameView = (TextView) findViewById(R.id.lc_private_chat_name);
        inputView = (EditText) findViewById(R.id.lc_private_chat_edit);
        sendButton = (Button) findViewById(R.id.lc_private_chat_send);
        sendButton.setOnClickListener(this);
        ImageButton close = (ImageButton) findViewById(R.id.lc_private_chat_close);
        close.setOnClickListener(this);

        messageList = (MessageListView) findViewById(R.id.lc_im_message_list);
        // Passes the whole dialog width; MessageListView subtracts 100dp from it to cap each
        // bubble.
        messageList.setBubbleMaxWidth(width);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.lc_im_swipe);
        // Moves the pull-down spinner's start and end offsets to 50px and 200px, with scaling on.
        refreshLayout.setProgressViewOffset(true, 50, 200);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);

        // Fires on every dismissal, whether it comes from the close button or from any other way
        // the dialog closes.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 通知会话已关闭
                RxBus.getDefault().post(new CloseConversationEvent());
            }
        });
    }

    public void setPresenter(ConversationContract.Presenter presenter) {
        this.presenter = presenter;

        // Attaching here is what routes the presenter's bus events to this dialog.
        this.presenter.attachView(this);
    }

    @Override
    public void release() {
        // Detaches so the presenter stops forwarding events; the dialog itself stays as it is.
        this.presenter.detachView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public boolean isConversationShowing() {
        return isShowing();
    }

    @Override
    public void showConversation(long selfId, long peerId, String nickname, List<Message> messages) {
        // Showing first lets an OnConversationUpdateEvent open the dialog as well as refresh its
        // contents.
        if (!isShowing()) {
            show();
        }

        nameView.setText(nickname);
        messageList.loadConversation(selfId, peerId, messages);

        // 如果聊天历史没有消息，可以尝试拉取下
        if (ListUtils.isEmpty(messages)) {
            RxBus.getDefault().post(new QueryHistoryMessageEvent());
        }
    }

    @Override
    public void appendMessages(List<Message> messages) {
        messageList.appendMessages(messages);
    }

    @Override
    public void prependMessages(List<Message> messages) {
        messageList.prependHistory(messages);
    }

    @Override
    public void stopRefreshing() {
        // The presenter calls this on every history result, so the spinner started by onRefresh
        // stops whether or not the query succeeded.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void updateMessageStatus(Message message) {
        messageList.updateMessageStatus(message);
    }

    /**
     * Empty input is ignored. On success the returned message is appended locally and the input
     * cleared; on failure the reason is toasted and the typed text is kept.
     */
    private void sendCurrentMessage() {
        String message = inputView.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            SendMessageResult result = presenter.sendMessage(message);
            if (result.isSuccess()) {
                Message msg = result.getMessage();
                messageList.appendMessage(msg);

                inputView.setText("");
            } else {
                Toast.makeText(getContext(), result.getReason(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.lc_private_chat_close) {
            dismiss();
        } else if (id == R.id.lc_private_chat_send) {
            sendCurrentMessage();
        }
    }

    @Override
    public void onRefresh() {
        // 触发加载更多的历史消息
        RxBus.getDefault().post(new QueryHistoryMessageEvent());
    }
}
