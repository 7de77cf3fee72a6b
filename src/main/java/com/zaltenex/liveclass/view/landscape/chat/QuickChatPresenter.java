/*
 * Backs the quick-phrase panel. It serves default phrases from a string array, forwards a chosen
 * phrase to ChatService.sendMessage, and passes back the result code and the service's limits. A
 * ChatService listener feeds each received message to recordRecentPhrase, which keeps a
 * newest-first list of distinct phrases and asks the attached view to redraw it. A
 * ShowQuickChatViewEvent on RxBus hides the title view and shows the panel. attachView sets the
 * view pointer and detachView clears it, and every call into the view is null-guarded; onDestroy
 * unregisters the listener.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.content.Context;
import android.text.TextUtils;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.SetTitleViewVisibleEvent;
import com.zaltenex.liveclass.flow.message.ShowQuickChatViewEvent;
import com.zaltenex.liveclass.flow.service.chat.ChatListener;
import com.zaltenex.liveclass.flow.service.chat.ChatListenerImpl;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.chat.UserChatInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class QuickChatPresenter extends RxPresenter implements QuickChatContract.Presenter {
    private QuickChatContract.View view;

    /**
     * Newest first with no duplicates; nothing here removes entries, and getRecentPhrases hands
     * out this same list.
     */
    private List<String> recentPhrases = new ArrayList<>();

    private ChatService chatService;
    private ChatListener chatListener;
    /**
     * Loaded once from R.array.lc_chat_declare and used both as the default phrases and as the
     * exclusion list for recent ones.
     */
    private String[] declaredPhrases;

    public QuickChatPresenter(Context context, ChatService chatService) {
        declaredPhrases = context.getResources().getStringArray(R.array.lc_chat_declare);
        this.chatService = chatService;

        this.chatListener = new ChatListenerImpl() {
            @Override
            public void onChatMessageReceived(UserChatInfo userChatInfo) {
                recordRecentPhrase(userChatInfo);
            }
        };
        this.chatService.addListener(this.chatListener);

        // The subscription ends when destroySignal() emits, and its callback runs on the main
        // thread, where showPanel may animate views.
        RxBus.getDefault().toObservable(ShowQuickChatViewEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowQuickChatViewEvent>() {
                    public void handleShowEvent(ShowQuickChatViewEvent event) {
                        RxBus.getDefault().post(new SetTitleViewVisibleEvent(false));
                        showPanel();
                    }

                    @Override
                    public void call(ShowQuickChatViewEvent showQuickChatViewEvent) {
                        handleShowEvent(showQuickChatViewEvent);
                    }
                });
    }

    @Override
    public void attachView(QuickChatContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops recordRecentPhrase from being called after destruction.
        this.chatService.removeListener(this.chatListener);
        chatListener = null;
    }

    public boolean isPanelVisible() {
        if (view != null) {
            return view.isPanelVisible();
        }
        return false;
    }

    public void showPanel() {
        if (view != null) {
            view.showPanel();
        }
    }

    /**
     * Returns true only when a view is attached and reports the panel visible, after asking it to
     * hide; otherwise it does nothing and returns false.
     */
    public boolean hidePanelIfVisible() {
        if (view != null && isPanelVisible()) {
            view.hidePanel();
            return true;
        }
        return false;
    }

    @Override
    public int validateMessage(String message) {
        // Forwards the message to ChatService.sendMessage and returns its int code unchanged; the
        // calling view maps the code to a warning.
        return this.chatService.sendMessage(message);
    }

    @Override
    public List<String> getDefaultPhrases() {
        // The list is fixed-size and backed by declaredPhrases, so calling add or remove on it
        // throws UnsupportedOperationException.
        return Arrays.asList(declaredPhrases);
    }

    @Override
    public List<String> getRecentPhrases() {
        return this.recentPhrases;
    }

    @Override
    public int getTimeLimit() {
        return this.chatService.getTimeLimit();
    }

    @Override
    public int getLengthLimit() {
        return this.chatService.getLengthLimit();
    }

    public void recordRecentPhrase(UserChatInfo chat) {
        // 只处理角色为 "25"（学生）的聊天
        if (!"25".equals(chat.getRole())) {
            return;
        }

        // Content is trimmed, so "ok " and "ok" count as the same phrase, and a whitespace-only
        // message is dropped by the empty check.
        String phrase = chat.getContent().toString().trim();

        if (TextUtils.isEmpty(phrase)) {
            return;
        }

        // 剔除常用语
        for (String declared : declaredPhrases) {
            if (phrase.equals(declared)) {
                return;
            }
        }
        // 剔除重复的
        boolean alreadyInList = false;
        for (String front : recentPhrases) {
            if (front.equals(phrase)) {
                alreadyInList = true;
                break;
            }
        }
        if (!alreadyInList) {
            // Inserting at index 0 keeps the newest first. For example, receiving "a" then "b"
            // gives [b, a], and a later "a" is skipped as a duplicate and keeps its old position.
            recentPhrases.add(0, phrase);
            if (view != null) {
                view.refreshRecent();
            }
        }
    }
}
