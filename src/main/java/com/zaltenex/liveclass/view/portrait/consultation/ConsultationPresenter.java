/*
 * Connects the consultation page to the IM layer. Bus events for page switches, text input, IM
 * state, multi-talk, conversation updates, history results, new messages, message status and
 * forced switches are turned into calls on the attached view. Current state is read back from
 * IMComponent whenever it is needed. consultationVisible, set by onConsultationShown and
 * onConsultationHidden, decides when conversations are opened, closed or switched by posting
 * further bus events. The draft text in inputText survives detachView and is pushed again,
 * together with IM state and the conversation, when a view attaches.
 */
package com.zaltenex.liveclass.view.portrait.consultation;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.im.Message;
import com.zaltenex.im.User;
import com.zaltenex.liveclass.LiveClassLauncher;
import com.zaltenex.liveclass.flow.component.IMComponent;
import com.zaltenex.liveclass.flow.component.PortraitPageComponent;
import com.zaltenex.liveclass.flow.message.OnPortraitTextInputCloseEvent;
import com.zaltenex.liveclass.flow.message.im.CloseConversationEvent;
import com.zaltenex.liveclass.flow.message.im.OnConversationUpdateEvent;
import com.zaltenex.liveclass.flow.message.im.OnForceSwitchConversationEvent;
import com.zaltenex.liveclass.flow.message.im.OnMessageStatusChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnMultiTalkChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OnNewMessageEvent;
import com.zaltenex.liveclass.flow.message.im.OnQueryHistoryMessageResultEvent;
import com.zaltenex.liveclass.flow.message.im.OnStateChangedEvent;
import com.zaltenex.liveclass.flow.message.im.OpenConversationEvent;
import com.zaltenex.liveclass.flow.message.page.OnPortraitPageChangedEvent;
import com.zaltenex.liveclass.model.Conversation;
import com.zaltenex.liveclass.model.IMState;
import com.zaltenex.liveclass.model.PortraitPage;
import com.zaltenex.liveclass.model.SendMessageResult;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Consultation Presenter
 */
public class ConsultationPresenter extends RxPresenter
        implements ConsultationContract.Presenter {
    private LiveClassLauncher launcher;
    private IMComponent imComponent;
    private PortraitPageComponent pageComponent;
    private ConsultationContract.View view;
    /**
     * Written only by onConsultationShown and onConsultationHidden; read only by the forced-switch
     * handler.
     */
    private boolean consultationVisible = false;
    /**
     * Draft text kept from an input that closed without confirming; it is cleared on confirm and
     * replayed to the view by syncInputText.
     */
    private String inputText = "";

    /**
     * All bus subscriptions are created here and end when destroySignal fires. Callbacks run on the
     * main thread, and most of them skip work while no view is attached.
     */
    public ConsultationPresenter(LiveClassLauncher launcher, IMComponent imComponent, PortraitPageComponent pageComponent) {
        this.launcher = launcher;
        this.imComponent = imComponent;
        this.pageComponent = pageComponent;

        // Page changes are ignored while no view is attached, so consultationVisible is not
        // updated and no conversation is opened or closed during that time.
        RxBus.getDefault().toObservable(OnPortraitPageChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPortraitPageChangedEvent>() {
                    @Override
                    public void call(OnPortraitPageChangedEvent event) {
                        if (view != null) {
                            if (event.getPortraitPage() == PortraitPage.Consultation) {
                                view.showConsultation();
                                onConsultationShown();
                            } else {
                                view.hideConsultation();
                                onConsultationHidden();
                            }
                        }
                    }
                });

        // The filter runs before observeOn, so input-close events for other portrait pages are
        // dropped before they reach the main thread.
        RxBus.getDefault().toObservable(OnPortraitTextInputCloseEvent.class)
                .takeUntil(destroySignal())
                .filter(new Func1<OnPortraitTextInputCloseEvent, Boolean>() {
                    @Override
                    public Boolean call(OnPortraitTextInputCloseEvent event) {
                        return event.getPortraitPage() == PortraitPage.Consultation;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnPortraitTextInputCloseEvent>() {
                    @Override
                    public void call(OnPortraitTextInputCloseEvent event) {
                        // Confirm message content
                        if (event.getReason() == OnPortraitTextInputCloseEvent.Reason.Confirm) {
                            // The message is sent even when no view is attached; only appending it
                            // to the list needs a view and a successful result.
                            SendMessageResult sendMessageResult = ConsultationPresenter.this.imComponent.sendMessage(event.getContent());
                            // If has message view and send message successfully
                            if (view != null && sendMessageResult.isSuccess()) {
                                ConsultationPresenter.this.view.appendMessage(sendMessageResult.getMessage());
                            }
                            // The draft is cleared on confirm whether or not sending succeeded.
                            inputText = "";
                        } else {
                            // Any reason other than Confirm keeps the typed text; for example,
                            // closing the input after typing "hi" stores "hi", and the next
                            // syncInputText puts it back.
                            inputText = event.getContent();
                        }
                        syncInputText();
                    }
                });

        RxBus.getDefault().toObservable(OnStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnStateChangedEvent>() {
                    @Override
                    public void call(OnStateChangedEvent event) {
                        // The event's payload is not used; the full state is re-read from
                        // imComponent so the view and IMComponent cannot drift apart.
                        syncIMState();
                    }
                });

        RxBus.getDefault().toObservable(OnMultiTalkChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMultiTalkChangedEvent>() {
                    @Override
                    public void call(OnMultiTalkChangedEvent event) {
                        if (view != null) {
                            view.setMultiTalkEnabled(event.getMultiTalk());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnConversationUpdateEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnConversationUpdateEvent>() {
                    @Override
                    public void call(OnConversationUpdateEvent event) {
                        // As with state changes, the whole conversation is re-read and redrawn
                        // rather than patched from the event.
                        syncConversation();
                    }
                });

        RxBus.getDefault().toObservable(OnQueryHistoryMessageResultEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnQueryHistoryMessageResultEvent>() {
                    @Override
                    public void call(OnQueryHistoryMessageResultEvent event) {
                        // Update the view of ConsultationView
                        if (view != null) {
                            // Loading is hidden on both success and failure; a failed query
                            // appends nothing.
                            view.hideLoading();
                            if (event.getSuccess()) {
                                view.appendHistoryMessages(event.getMessages());
                            }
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
                            // Replaces the whole displayed list with the event's messages rather
                            // than appending to it.
                            view.setMessages(event.getMessages());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnMessageStatusChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMessageStatusChangedEvent>() {
                    @Override
                    public void call(OnMessageStatusChangedEvent event) {
                        if (view != null) {
                            view.updateMessageStatus(event.getMessage());
                        }
                    }
                });

        RxBus.getDefault().toObservable(OnForceSwitchConversationEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnForceSwitchConversationEvent>() {
                    @Override
                    public void call(OnForceSwitchConversationEvent event) {
                        // Nothing is posted while detached, even if the page was visible.
                        if (view == null) {
                            return;
                        }

                        // If Consultation page is currently active, forcibly switch to the new conversation
                        if (consultationVisible) {
                            // This presenter does not switch the conversation itself; it re-posts
                            // the id as an OpenConversationEvent for whatever handles opening.
                            RxBus.getDefault().post(new OpenConversationEvent(event.getConversationId()));
                        }
                    }
                });
    }

    @Override
    public void attachView(ConsultationContract.View view) {
        // The view is stored first so that the three sync calls, which return early on a null
        // view, reach it and bring it up to date with anything that changed while detached.
        this.view = view;
        syncInputText();
        syncIMState();
        syncConversation();
    }

    private void syncInputText() {
        if (view == null) {
            return;
        }
        view.setInputText(inputText);
    }

    private void syncIMState() {
        if (view == null) {
            return;
        }
        IMState state = imComponent.getState();
        view.updateIMState(state);

        // Multi-talk is shown as enabled only when IM is Enable; in any other state it is forced
        // off, even if isMultiTalkEnabled would return true.
        if (state == IMState.Enable) {
            boolean mulitTalkEnabled = imComponent.isMultiTalkEnabled();
            view.setMultiTalkEnabled(mulitTalkEnabled);
        } else {
            view.setMultiTalkEnabled(false);
        }
    }

    private void syncConversation() {
        if (view == null) {
            return;
        }
        Conversation conversation = imComponent.getConversation();
        // A missing conversation and a conversation without a user both produce the empty view.
        if (conversation == null || conversation.getUser() == null) {
            view.showEmptyConversation();
            return;
        }
        User teacher = conversation.getUser();
        List<Message> messages = conversation.getMessages();
        // The user's own id and name come from the launcher; the teacher's come from the
        // conversation.
        view.showConversation(launcher.getUserId(), launcher.getUserName(), teacher.getId(), teacher.getName(), messages);
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Called when the consultation page becomes active
     */
    public void onConsultationShown() {
        // Set before the check below, so a forced switch is honoured even when no conversation is
        // opened here.
        consultationVisible = true;

        // If IM is enabled and there is no conversation, open one
        if (imComponent.getState() == IMState.Enable && imComponent.getConversation() == null) {
            // Posts only when IM is enabled and no conversation exists, so showing the page again
            // with a conversation already open posts nothing.
            RxBus.getDefault().post(new OpenConversationEvent(0L));
        }
    }

    /**
     * Called when the consultation page becomes inactive
     */
    public void onConsultationHidden() {
        // Cleared first, so forced-switch events are ignored from now on even if nothing is closed
        // below.
        consultationVisible = false;
        // If IM is enabled, close the conversation
        if (imComponent.getState() == IMState.Enable && imComponent.getConversation() != null) {
            // Mirrors onConsultationShown: a close is requested only when IM is enabled and a
            // conversation is open.
            RxBus.getDefault().post(new CloseConversationEvent());
        }
    }

    @Override
    public List<User> getUsers() {
        // Delegates directly to imComponent; this presenter keeps no copy of the list.
        return imComponent.getAssistantList();
    }
}
