/*
 * Drives the landscape chat input: a ShowLandscapeTextInputViewEvent on the RxBus opens the input
 * with a hint listing the current limits, and sending and limit queries pass straight to the chat
 * service. The bus subscription lives until the destroy signal and delivers on the main thread,
 * while attach and detach only swap the view reference, so an event arriving with no view attached
 * does nothing.
 */
package com.zaltenex.liveclass.view.landscape.chat;

import android.content.Context;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.R;
import com.zaltenex.liveclass.flow.message.ShowLandscapeTextInputViewEvent;
import com.zaltenex.liveclass.flow.service.chat.ChatService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ChatInputPresenter extends RxPresenter implements ChatInputContract.Presenter {

    private ChatInputContract.View view;
    private Context context;
    private ChatService chatService;

    public ChatInputPresenter(Context context, ChatService chatService) {
        this.context = context;
        this.chatService = chatService;

        RxBus.getInstance().toObservable(ShowLandscapeTextInputViewEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        handleEvent((ShowLandscapeTextInputViewEvent) o);
                    }
                    public void handleEvent(ShowLandscapeTextInputViewEvent event) {
                        showInputWithLimits();
                    }
                });
    }

    @Override
    public void attachView(ChatInputContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void release() {
        super.release();
    }

    public boolean isInputVisible() {
        return view != null && view.isInputShowing();
    }

    public void showInputWithLimits() {
        if (view != null) {
            StringBuilder optMessageBuilder = new StringBuilder();
            int timeInterval = chatService.getTimeLimit();
            // The hint lists the time limit, then the length limit on a new line; a limit of zero
            // or less is left out. With limits 10 and 50 it has two lines, and with neither it is
            // empty.
            if (timeInterval > 0) {
                optMessageBuilder.append(context.getString(R.string.lc_chat_time_limited, timeInterval));
            }

            int messageLength = chatService.getLengthLimit();
            if (messageLength > 0) {
                if (optMessageBuilder.length() > 0) {
                    optMessageBuilder.append("\n");
                }
                optMessageBuilder.append(context.getString(R.string.lc_chat_len_limited, messageLength));
            }

            view.showInput("", optMessageBuilder.toString());
        }
    }

    public boolean hideInputIfVisible() {
        boolean inputHidden = false;
        // Returns true only when an attached view was showing the input and has been hidden.
        if (view != null && isInputVisible()) {
            view.hideInput();
            inputHidden = true;
        }
        return inputHidden;
    }

    @Override
    public int sendMessage(String message) {
        // The int result is passed through unchanged from the chat service.
        return chatService.sendMessage(message);
    }

    @Override
    public int getTimeLimit() {
        return chatService.getTimeLimit();
    }

    @Override
    public int getLengthLimit() {
        return chatService.getLengthLimit();
    }
}
