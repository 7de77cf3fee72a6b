/*
 * Connects the chat service and the event bus to the discussion view. A chat listener registered
 * in the constructor turns chat restriction changes into info lines. Four bus subscriptions show
 * or hide the page, forward uid changes and new messages, and either send confirmed input or keep
 * the unsent draft. The draft and the teacher-only flag live here, so they survive detachView and
 * are pushed into a new view by attachView. destroy unregisters the chat listener.
 */
package com.zaltenex.liveclass.view.portrait.discuss;

import android.content.Context;
import android.util.Log;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.data.AppContext;
import com.zaltenex.liveclass.flow.message.OnMyUidChangedEvent;
import com.zaltenex.liveclass.flow.message.OnPortraitTextInputCloseEvent;
import com.zaltenex.liveclass.flow.message.chat.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.message.page.OnPortraitPageChangedEvent;
import com.zaltenex.liveclass.flow.service.chat.ChatListener;
import com.zaltenex.liveclass.flow.service.chat.ChatListenerImpl;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.model.PortraitPage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

public class DiscussPresenter extends RxPresenter implements DiscussContract.Presenter {
    private CourseService courseService;
    private ChatService chatService;

    private DiscussContract.View view;

    // 输入框关闭但未确认发送时保存的内容
    private String inputText = "";

    // 只看老师开关状态
    private boolean onlyTeacher = false;

    // 聊天监听
    private ChatListener chatListener;

    public DiscussPresenter(final CourseService courseService,
                            ChatService chatService) {
        this.courseService = courseService;
        this.chatService = chatService;

        this.chatService = chatService;
        // Every callback reports through showToast, so restriction notices appear as info lines in
        // the list rather than as system toasts, and are dropped while no view is attached.
        this.chatListener = new ChatListenerImpl() {
            @Override
            public void onChatEnabledChanged(boolean enabled) {
                showToast(enabled ? R.string.lc_chat_not_limited : R.string.lc_chat_limited);
            }

            @Override
            public void onChatMuteChanged(boolean myChatEnabled) {
                showToast(myChatEnabled ? R.string.lc_chat_not_limited_me : R.string.lc_chat_limited_me);
            }

            // Announces the send interval only while both room chat and this user's chat are
            // enabled and the count is positive, e.g. count 5 formats lc_chat_time_limited with 5
            // and count 0 shows nothing.
            @Override
            public void onUserCountChanged(int count) {
                if (DiscussPresenter.this.chatService.isChatEnabled() && DiscussPresenter.this.chatService.isMyChatEnabled()) {
                    if (count > 0) {
                        showToast(R.string.lc_chat_time_limited, count);
                    }
                }
            }

            // Same gating as the interval notice, here carrying the maximum message length.
            @Override
            public void onMessageCountChanged(int count) {
                if (DiscussPresenter.this.chatService.isChatEnabled() && DiscussPresenter.this.chatService.isMyChatEnabled()) {
                    if (count > 0) {
                        showToast(R.string.lc_chat_len_limited, count);
                    }
                }
            }

            // Only ids 8 and 12 produce a notice; every other id is ignored.
            @Override
            public void onSpeakerChanged(int id) {
                if (id == 8) {
                    showToast(R.string.lc_chat_access_time_limited);
                } else if (id == 12) {
                    showToast(R.string.lc_chat_filter_limited);
                }
            }
        };
        this.chatService.addChatListener(chatListener);

        // Each subscription ends with destroySignal and runs on the main thread because it touches
        // the view; the null checks cover events that arrive while no view is attached.
        RxBus.getDefault().toObservable(OnPortraitPageChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPortraitPageChangedEvent>() {
                    @Override
                    public void call(OnPortraitPageChangedEvent event) {
                        if (view != null) {
                            // Switching to any page other than PortraitPage.Discuss hides this
                            // view.
                            if (event.getPortraitPage() == PortraitPage.Discuss) {
                                view.show();
                            } else {
                                view.hide();
                            }
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnMyUidChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMyUidChangedEvent>() {
                    @Override
                    public void call(OnMyUidChangedEvent event) {
                        if (view != null) {
                            // Passes the uid straight to the adapter, where it affects filtering
                            // of later messages and icon choice at the next bind.
                            view.setMyUid(event.getMyUid());
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnNewMessageEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnNewMessageEvent>() {
                    @Override
                    public void call(OnNewMessageEvent event) {
                        if (view != null) {
                            // The view adds each message to both adapter lists and shows it only
                            // if the current mode allows.
                            view.addMessage(event.getUserChatInfo());
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnPortraitTextInputCloseEvent.class)
                .takeUntil(destroySignal())
                .filter(new Func1<OnPortraitTextInputCloseEvent, Boolean>() {
                    @Override
                    public Boolean call(OnPortraitTextInputCloseEvent event) {
                        // only handle event in discuss page
                        return event.getPortraitPage() == PortraitPage.Discuss;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPortraitTextInputCloseEvent>() {
                    @Override
                    public void call(OnPortraitTextInputCloseEvent event) {
                        // Confirm sends the content. A zero response means the message was sent,
                        // and each listed non-zero code maps to a notice; codes 3 and 4 read the
                        // current limit from the chat service.
                        if (event.getReason() == OnPortraitTextInputCloseEvent.Reason.Confirm) {
                            final int resp = DiscussPresenter.this.chatService.sendMessage(event.getContent());
                            // 异常状态提示
                            if (resp != 0) {
                                if (resp == 1) {
                                    showToast(R.string.lc_chat_limited);
                                } else if (resp == 2) {
                                    showToast(R.string.lc_chat_limited_me);
                                } else if (resp == 3) {
                                    showToast(R.string.lc_chat_time_limited, DiscussPresenter.this.chatService.getSendInterval());
                                } else if (resp == 4) {
                                    showToast(R.string.lc_chat_len_limited, DiscussPresenter.this.chatService.getMaxLength());
                                } else if (resp == 6) {
                                    showToast(R.string.lc_chat_url_limited);
                                } else if (resp == 7) {
                                    showToast(R.string.lc_chat_repeat_limited);
                                } else {
                                    // Any other non-zero code, such as 5, only reaches the log.
                                    Log.w("LC:DiscussPresenter", "send msg fail resp: " + resp);
                                }
                            }
                            // The draft is cleared after any Confirm, even a rejected send, while
                            // other close reasons keep the typed content so the next text input
                            // starts from it.
                            inputText = "";
                        } else {
                            inputText = event.getContent();
                        }
                        // Runs in both branches, so the view's input field always mirrors
                        // inputText.
                        refreshInputMessage();
                    }
                });
    }

    @Override
    public void attachView(DiscussContract.View view) {
        this.view = view;
        this.view.init(courseService.getMyUid(), onlyTeacher, chatService.getMessages());
        refreshInputMessage();
    }

    @Override
    public void detachView() {
        // Only clears the reference; subscriptions and the chat listener stay active, and their
        // null checks turn events into no-ops until the next attachView.
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the listener added in the constructor; without this the chat service keeps
        // calling back into this presenter.
        chatService.removeChatListener(chatListener);
    }

    @Override
    public void setOnlyTeacher(boolean onlyTeacher) {
        // Only stored for the next attachView; the view switches the adapter itself.
        this.onlyTeacher = onlyTeacher;
    }

    /**
     * Formats the string resource with the arguments through the application context and appends
     * the result as an info item; with no view or no context the notice is lost. Example:
     * lc_chat_len_limited with 200 is formatted with 200 as its argument.
     */
    private void showToast(int stringResId, Object... formatArgs) {
        if (view != null) {
            final Context context = AppContext.getAppContext();
            if (context != null) {
                final String text = context.getString(stringResId, formatArgs);
                view.addInfo(text);
            }
        }
    }

    private void refreshInputMessage() {
        if (view != null) {
            view.setInputMessage(inputText);
        }
    }
}
