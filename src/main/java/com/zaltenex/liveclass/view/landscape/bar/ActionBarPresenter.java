/*
 * Drives the landscape action bar: it turns media volume, chat and suite service callbacks and
 * Live Class bus events into calls on the bar's view. The view field is the only shared state. It
 * is null before bindView and after unbindView, and every path checks it, so updates that arrive
 * while no view is bound are dropped, not queued. bindView makes up for that by pulling the
 * current chat, hand-up and mic state from the services and components. Mic and hand-up changes
 * later come through bus events.
 */
package com.zaltenex.liveclass.view.landscape.bar;

import com.zaltenex.edusdk.SuiteListener;
import com.zaltenex.edusdk.SuiteListenerImpl;
import com.zaltenex.edusdk.SuiteService;
import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.data.Orientation;
import com.zaltenex.liveclass.flow.component.HandUpComponent;
import com.zaltenex.liveclass.flow.component.MicComponent;
import com.zaltenex.liveclass.flow.message.OnExerciseViewVisibleEvent;
import com.zaltenex.liveclass.flow.message.OnWhiteboardThumbVisibleEvent;
import com.zaltenex.liveclass.flow.message.SetWhiteboardThumbVisibleEvent;
import com.zaltenex.liveclass.flow.message.handup.OnHandUpStateChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicPermissionChangedEvent;
import com.zaltenex.liveclass.flow.message.mic.OnMicStateChangedEvent;
import com.zaltenex.liveclass.flow.message.ui.ShowMoreActionEvent;
import com.zaltenex.liveclass.flow.service.chat.ChatListener;
import com.zaltenex.liveclass.flow.service.chat.ChatListenerImpl;
import com.zaltenex.liveclass.flow.service.chat.ChatService;
import com.zaltenex.liveclass.flow.service.course.CourseService;
import com.zaltenex.liveclass.flow.service.media.MediaListener;
import com.zaltenex.liveclass.flow.service.media.MediaListenerImpl;
import com.zaltenex.liveclass.flow.service.media.MediaService;
import com.zaltenex.liveclass.model.HandUpState;
import com.zaltenex.liveclass.model.MicState;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 横版动作条Presenter
 */

public class ActionBarPresenter extends RxPresenter implements ActionBarContract.Presenter {

    /**
     * Null whenever no view is bound. Each callback and bus handler checks it before touching the
     * view.
     */
    private ActionBarContract.View view;
    private MediaService mediaService;
    private MediaListener mediaListener;
    private CourseService courseService;
    private ChatService chatService;
    private ChatListener chatListener;
    private SuiteService suiteService;
    private SuiteListener suiteListener;
    private HandUpComponent handUpComponent;
    private MicComponent micComponent;

    /**
     * Registers listeners on the media, chat and suite services and subscribes to the bus.
     * destroy() must run to remove the listeners again. Every bus subscription ends on
     * destroySignal() and delivers on the main thread, because each handler touches the view.
     */
    public ActionBarPresenter(MediaService mediaService,
            CourseService courseService,
            ChatService chatService,
            SuiteService suiteService,
            HandUpComponent handUpComponent,
            MicComponent micComponent) {
        // new MediaService listener
        this.mediaService = mediaService;
        // Only volume changes are forwarded. onVolumeChanged then keeps just the local user's uid.
        mediaListener = new MediaListenerImpl() {
            @Override
            public void onAudioVolumeChanged(int uid, int volume) {
                onVolumeChanged(uid, volume);
            }
        };
        this.mediaService.addListener(mediaListener);

        this.courseService = courseService;

        // new ChatService listener
        this.chatService = chatService;
        // Both chat callbacks ignore their argument and re-query the service, because the enabled
        // state shown combines two flags, not the single one each callback carries.
        chatListener = new ChatListenerImpl() {
            @Override
            public void onChatEnabledChanged(boolean enabled) {
                refreshChatState();
            }

            @Override
            public void onChatMuteChanged(boolean myChatEnabled) {
                refreshChatState();
            }
        };
        this.chatService.addListener(chatListener);

        // new SuiteService listener
        this.suiteService = suiteService;
        // A suite status change also re-evaluates chat; the status value itself is not inspected
        // here.
        suiteListener = new SuiteListenerImpl() {
            @Override
            public void onStatusChanged(int status) {
                refreshChatState();
            }
        };
        this.suiteService.addListener(suiteListener);

        // Components
        this.handUpComponent = handUpComponent;
        this.micComponent = micComponent;

        /*
         * Subscribe Live Class event bus here.
         */
        RxBus.getDefault().toObservable(OnExerciseViewVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnExerciseViewVisibleEvent>() {
                    @Override
                    public void call(OnExerciseViewVisibleEvent event) {
                        // setMoreActionVisible inverts its argument, so an exercise view becoming
                        // visible hides the more-action button. It also collapses any expanded
                        // secondary buttons.
                        if (view != null) {
                            view.setMoreActionVisible(event.getExerciseViewVisible());
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnWhiteboardThumbVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnWhiteboardThumbVisibleEvent>() {
                    @Override
                    public void call(OnWhiteboardThumbVisibleEvent event) {
                        // When the whiteboard thumbnail reports hidden, the chat tools panel is
                        // shown. A "thumbnail shown" report changes nothing here.
                        if (!event.getThumbVisible()) setThumbVisible(true);
                    }
                });
        RxBus.getDefault().toObservable(SetWhiteboardThumbVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetWhiteboardThumbVisibleEvent>() {
                    @Override
                    public void call(SetWhiteboardThumbVisibleEvent event) {
                        // A request to show the thumbnail hides the chat tools panel up front. A
                        // request to hide it does not bring the panel back; that waits for the
                        // OnWhiteboardThumbVisibleEvent handled above.
                        if (event.getVisible()) setThumbVisible(false);
                    }
                });
        RxBus.getDefault().toObservable(OnHandUpStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnHandUpStateChangedEvent>() {
                    @Override
                    public void call(OnHandUpStateChangedEvent event) {
                        if (view != null) {
                            HandUpState state = event.getHandUpState();
                            // Any value other than Up, Down or Disable, including null, leaves the
                            // hand-up button as it is.
                            if (state == HandUpState.Up) {
                                view.showHandUpRaised();
                            } else if (state == HandUpState.Down) {
                                view.showHandDown();
                            } else if (state == HandUpState.Disable) {
                                view.disableHandUp();
                            }
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnMicPermissionChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMicPermissionChangedEvent>() {
                    @Override
                    public void call(OnMicPermissionChangedEvent event) {
                        if (view != null) {
                            // Granted permission starts the countdown in the view, which posts
                            // SetMicOpenEvent(true) when it ends; in landscape only (portrait
                            // has its own countdown).
                            if (event.getMicPermission() && Orientation.isLandscape()) {
                                view.showCountdown();
                            } else {
                                // Revoked permission, or permission granted while not in
                                // landscape, dismisses any countdown already on screen.
                                view.hideCountdown();
                            }
                        }
                    }
                });
        RxBus.getDefault().toObservable(OnMicStateChangedEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OnMicStateChangedEvent>() {
                    @Override
                    public void call(OnMicStateChangedEvent event) {
                        if (view != null) {
                            MicState state = event.getMicState();
                            // Any value other than Open, Close or Disable, including null, leaves
                            // the mic view as it is.
                            if (state == MicState.Open) {
                                view.showMicOpen();
                            } else if (state == MicState.Close) {
                                view.showMicClosed();
                            } else if (state == MicState.Disable) {
                                view.disableMic();
                            }
                        }
                    }
                });

        RxBus.getDefault().toObservable(ShowMoreActionEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ShowMoreActionEvent>() {
                    @Override
                    public void call(ShowMoreActionEvent event) {
                        if (view != null) {
                            view.showMoreActions();
                        }
                    }
                });
    }

    @Override
    public void bindView(ActionBarContract.View view) {
        // The view must be stored first, because each refresh method returns early while view is
        // null.
        this.view = view;
        this.refreshChatState();
        this.refreshHandUpState();
        this.refreshMicState();
    }

    @Override
    public void unbindView() {
        // Listeners and bus subscriptions stay registered. Their events are ignored until the next
        // bindView or destroy.
        this.view = null;
    }

    @Override
    public void destroy() {
        // Removes the three service listeners added in the constructor; courseService has none to
        // remove.
        super.destroy();
        mediaService.removeListener(mediaListener);
        this.mediaListener = null;
        this.chatService.removeListener(chatListener);
        this.chatListener = null;
        this.suiteService.removeListener(suiteListener);
        this.suiteListener = null;
    }

    private void refreshChatState() {
        if (view != null) {
            // Chat shows as enabled only when both flags hold. For example, enabled true but
            // allowed false gives a disabled chat button.
            view.setChatEnabled(chatService.isChatEnabled() && chatService.isChatAllowed());
        }
    }

    private void refreshHandUpState() {
        if (view != null) {
            // Raised takes priority over enabled. If isHandUp is true, the raised look is shown
            // even when isHandUpEnabled is false; the disabled look appears only when both are
            // false.
            if (handUpComponent.isHandUp()) {
                view.showHandUpRaised();
            } else if (handUpComponent.isHandUpEnabled()) {
                view.showHandDown();
            } else {
                view.disableHandUp();
            }
        }
    }

    private void refreshMicState() {
        if (view != null) {
            // Open takes priority. Closed is shown only for a closed mic that isSpeakable allows;
            // otherwise disableMic hides the mic view.
            if (micComponent.isMicOpen()) {
                view.showMicOpen();
            } else if (micComponent.isSpeakable()) {
                view.showMicClosed();
            } else {
                view.disableMic();
            }
        }
    }

    /**
     * Despite its name, this toggles the chat tools panel through setPanelVisible. The bus
     * handlers above call it with the inverse of the thumbnail's visibility.
     */
    public void setThumbVisible(boolean visible) {
        if (view != null) {
            view.setPanelVisible(visible);
        }
    }

    private void onVolumeChanged(int uid, int volume) {
        // Only the local user's volume drives the mic meter. Volume reports for any other uid are
        // ignored.
        if (view != null && uid == courseService.getMyUid()) {
            view.setVolume(volume);
        }
    }
}
