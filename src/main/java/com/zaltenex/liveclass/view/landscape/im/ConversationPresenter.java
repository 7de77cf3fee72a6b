/*
 * Bridges the IM event bus and the landscape private-chat dialog: each conversation event is
 * forwarded on the main thread to whichever view is attached at that moment. The constructor opens
 * five RxBus subscriptions that outlive any single view, while attachView and detachView only swap
 * the view field, so events that arrive with no view attached are dropped. Sending goes the other
 * way, straight to IMComponent. A forced conversation switch becomes an OpenConversationEvent only
 * while the dialog is showing.
 */
package com.zaltenex.liveclass.view.landscape.im;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.flow.component.IMComponent;
import com.zaltenex.liveclass.flow.message.im.OnConversationUpdateEvent;
import com.zaltenex.liveclass.flow.message.im.OnForceSwitchConversationEvent;
import com.zaltenex.liveclass.flow.message.im.OnMessageStatusChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.message.im.OnQueryHistoryMessageResultEvent;
import com.zaltenex.liveclass.flow.message.im.OpenConversationEvent;
import com.zaltenex.liveclass.model.Conversation;
import com.zaltenex.liveclass.model.SendMessageResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 私聊会话的界面逻辑实现
 * <p>
 * 1)处理私聊会话的事件通知
 */

public class ConversationPresenter extends RxPresenter implements ConversationContract.Presenter {
    /**
     * Set by attachView and cleared by detachView; every bus handler checks it for null because
     * the subscriptions keep running between views.
     */
    private ConversationContract.View view;

    private IMComponent imComponent;
    /**
     * Supplies the logged-in user's id, which is passed to the view as selfId so that the user's
     * own messages render on the right.
     */
    private LiveClassLauncher launcher;

    /**
     * All bus subscriptions start here, before any view is attached, and end only when
     * destroySignal emits. detachView does not stop them.
     */
    public ConversationPresenter(IMComponent imComponent, LiveClassLauncher launcher) {
        this.imComponent = imComponent;
        this.launcher = launcher;

        RxBus.getDefault().toObservable(OnConversationUpdateEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnConversationUpdateEvent>() {
                    @Override
                    public void call(OnConversationUpdateEvent onConversationUpdateEvent) {
                        // The conversation is read from imComponent, not from the event, so the
                        // dialog always shows whatever imComponent currently holds; it shows in
                        // landscape only (portrait has its consultation page).
                        if (view != null && Orientation.isLandscape()) {
                            Conversation conversation = ConversationPresenter.this.imComponent.getConversation();
                            // A conversation without a user is skipped, leaving the dialog as it
                            // was.
                            if (conversation != null && conversation.getUser() != null) {
                                User user = conversation.getUser();
                                List<Message> messages = conversation.getMessages();
                                view.showConversation(ConversationPresenter.this.launcher.getUserId(), user.getId(), user.getName(), messages);
                            }
                        }
                    }
                });
        // The refresh spinner is stopped whether or not the history query succeeded; only a
        // successful result's messages are prepended.
        RxBus.getDefault().toObservable(OnQueryHistoryMessageResultEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQueryHistoryMessageResultEvent>() {
                    @Override
                    public void call(OnQueryHistoryMessageResultEvent onQueryHistoryMessageResultEvent) {
                        if (view != null) {
                            view.stopRefreshing();
                            if (onQueryHistoryMessageResultEvent.getSuccess()) {
                                view.prependMessages(onQueryHistoryMessageResultEvent.getMessages());
                            }
                        }
                    }
                });

        // New messages are passed on unfiltered; MessageListView drops those that do not involve
        // the current peer.
        RxBus.getDefault().toObservable(OnNewMessageEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnNewMessageEvent>() {
                    @Override
                    public void call(OnNewMessageEvent onNewMessageEvent) {
                        if (view != null) {
                            view.appendMessages(onNewMessageEvent.getMessages());
                        }
                    }
                });
        // A status change patches the matching row by message id instead of reloading the list.
        RxBus.getDefault().toObservable(OnMessageStatusChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMessageStatusChangedEvent>() {
                    @Override
                    public void call(OnMessageStatusChangedEvent onMessageStatusChangedEvent) {
                        if (view != null) {
                            view.updateMessageStatus(onMessageStatusChangedEvent.getMessage());
                        }
                    }
                });
        // While the dialog is hidden, a forced switch is ignored and no conversation is opened.
        RxBus.getDefault().toObservable(OnForceSwitchConversationEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnForceSwitchConversationEvent>() {
                    @Override
                    public void call(OnForceSwitchConversationEvent event) {
                        if (view != null && view.isConversationShowing()) {
                            // 如果当前聊天框正在显示，收到切换会话指令后，用新的会话id重新打开会话
                            RxBus.getDefault().post(new OpenConversationEvent(event.getConversationId()));
                        }
                    }
                });
    }

    @Override
    public void attachView(ConversationContract.View view) {
        // Only stores the reference; nothing is replayed, so the view stays empty until the next
        // OnConversationUpdateEvent.
        this.view = view;
    }

    @Override
    public void detachView() {
        // Events received after this are dropped, not queued for a later view.
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public SendMessageResult sendMessage(String content) {
        // Called synchronously by the dialog's send button; the returned result decides whether
        // the message is appended locally or a reason is shown.
        return imComponent.sendMessage(content);
    }
}
