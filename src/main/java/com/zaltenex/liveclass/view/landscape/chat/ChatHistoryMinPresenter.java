/*
 * Feeds the small chat overlay: received chat messages and chat-limit notices from the chat
 * service, plus warning and visibility events from the RxBus, all become calls on the attached
 * view. Notices are formatted from string resources, prefixed with a warning icon marker, and
 * wrapped in a UserChatInfo with an empty name so the view shows them like ordinary chat lines.
 * The chat listener is registered in the constructor and removed in release, and the bus
 * subscriptions end with the destroy signal, so one presenter serves many attach and detach cycles
 * of its view. After release the context is null and every notice path does nothing.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.OnFullChatViewVisibleEvent;
import com.zaltenex.liveclass.flow.message.OnLocalChatEnableEvent;
import com.zaltenex.liveclass.flow.message.ShowChatWarnMessageEvent;
import com.zaltenex.liveclass.flow.service.chat.ChatListener;
import com.zaltenex.liveclass.flow.service.chat.ChatListenerImpl;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.chat.ChatSpanUtils;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChatHistoryMinPresenter extends RxPresenter implements ChatHistoryMinContract.Presenter {
    private ChatHistoryMinContract.View view;
    private Context context;
    private ChatService chatService;
    private ChatListener chatListener;

    public ChatHistoryMinPresenter(Context context, ChatService chatService) {
        this.context = context;
        this.chatService = chatService;
        chatListener = new ChatListenerImpl() {

            @Override
            public void onChatEnabledChanged(boolean chatEnabled) {
                if (chatEnabled) {
                    showResourceMessage(R.string.lc_chat_not_limited);
                } else {
                    showResourceMessage(R.string.lc_chat_limited);
                }
            }

            @Override
            public void onChatMuteChanged(boolean myChatEnabled) {
                if (myChatEnabled) {
                    showResourceMessage(R.string.lc_chat_not_limited_me);
                } else {
                    showResourceMessage(R.string.lc_chat_limited_me);
                }
            }

            @Override
            public void onUserCountChanged(int interval) {
                // A time-limit notice appears only when chat is enabled overall, the current user
                // is under limits, and the interval is positive; an interval of 10, for example,
                // becomes the format argument of lc_chat_time_limited.
                if (ChatHistoryMinPresenter.this.chatService.isChatEnabled()
                        && ChatHistoryMinPresenter.this.chatService.isCurrentUserLimited() && interval > 0) {
                    showResourceMessage(R.string.lc_chat_time_limited, interval);
                }
            }

            @Override
            public void onMessageCountChanged(int count) {
                // Same three conditions as the interval notice, with the count used as the
                // lc_chat_len_limited format argument.
                if (ChatHistoryMinPresenter.this.chatService.isChatEnabled()
                        && ChatHistoryMinPresenter.this.chatService.isCurrentUserLimited() && count > 0) {
                    showResourceMessage(R.string.lc_chat_len_limited, count);
                }
            }

            @Override
            public void onChatMessageReceived(UserChatInfo info) {
                showChatInfo(info);
            }

            @Override
            public void onSpeakerChanged(int limitCode) {
                // Only codes 8 and 12 produce a notice; any other code is ignored.
                if (limitCode == 8) {
                    showResourceMessage(R.string.lc_chat_access_time_limited);
                } else if (limitCode == 12) {
                    showResourceMessage(R.string.lc_chat_filter_limited);
                }
            }
        };
        this.chatService.addChatListener(chatListener);

        // Each bus subscription ends when destroySignal() emits and delivers on the main thread,
        // so these paths touch the view only from there.
        RxBus.getInstance().toObservable(ShowChatWarnMessageEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEvent((ShowChatWarnMessageEvent) o);
                    }
                    public void handleEvent(ShowChatWarnMessageEvent event) {
                        showMessage(event.getMessage());
                    }
                });

        RxBus.getInstance().toObservable(OnLocalChatEnableEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEvent((OnLocalChatEnableEvent) o);
                    }
                    public void handleEvent(OnLocalChatEnableEvent event) {
                        setChatVisible(event.getLocalChatEnable());
                    }
                });

        // Receives the events posted by ChatHistoryFullView.setChatVisible, which fires only on an
        // actual change.
        RxBus.getInstance().toObservable(OnFullChatViewVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEvent((OnFullChatViewVisibleEvent) o);
                    }
                    public void handleEvent(OnFullChatViewVisibleEvent event) {
                        // 全屏聊天窗显示/隐藏时，小聊天窗的显示状态
                        setChatVisible(!event.getFullChatViewVisible());
                    }
                });
    }

    @Override
    public void attachView(ChatHistoryMinContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        // Unregisters the service listener and drops the context; every path that formats or shows
        // a notice checks these and returns early afterwards.
        super.release();
        chatService.removeChatListener(chatListener);
        chatListener = null;
        context = null;
    }

    public void showMessage(String message) {
        // Empty messages are dropped here, so bus events without text add no blank line.
        if (view == null || context == null || TextUtils.isEmpty(message)) {
            return;
        }
        CharSequence warnText = buildWarningText(message);
        showSpannedMessage(warnText);
    }

    public void setChatVisible(boolean visible) {
        if (view == null) {
            return;
        }
        view.setChatVisible(visible);
    }

    /**
     * The varargs become format arguments of the resource string, so resources without
     * placeholders are called with none.
     */
    private void showResourceMessage(int warnRes, Object... value) {
        if (context == null) {
            return;
        }
        CharSequence warnText = buildWarningText(context.getString(warnRes, value));
        showSpannedMessage(warnText);
    }

    private CharSequence buildWarningText(String sourceText) {
        if (context == null) {
            // A null result is caught by the isEmpty check in showSpannedMessage, so nothing is
            // shown.
            return null;
        }
        //在sourceText前加个[ic_chat_warn]标记
        return ChatSpanUtils.buildSpannedText(context, "[ic_chat_warn] " + sourceText);
    }

    private void showSpannedMessage(CharSequence message) {
        if (view == null || TextUtils.isEmpty(message)) {
            return;
        }

        //使用spannedText的信息构造UserChatInfo
        UserChatInfo warnInfo = new UserChatInfo();
        // Notices carry no sender, so the name is empty; the content is the built CharSequence
        // rather than plain text.
        warnInfo.setName((CharSequence) "");
        warnInfo.setContent(message);
        view.appendChat(warnInfo);
    }

    private void showChatInfo(UserChatInfo info) {
        // Messages received while no view is attached are dropped, not queued.
        if (view == null) {
            return;
        }

        view.appendChat(info);
    }
}
