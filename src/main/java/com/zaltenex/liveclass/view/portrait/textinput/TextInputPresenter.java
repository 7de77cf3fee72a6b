/*
 * Listens on the RxBus for open-text-input events and hands each event's page and text to the
 * attached view on the main thread. The view is held only between attachView and detachView, and
 * an event that arrives while no view is attached is dropped rather than queued.
 */
package com.zaltenex.liveclass.view.portrait.textinput;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OpenPortraitTextInputEvent;
import com.zaltenex.liveclass.model.PortraitPage;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class TextInputPresenter extends RxPresenter implements TextInputContract.Presenter {
    private TextInputContract.View view;

    /**
     * Subscribes at construction, so events are handled even before a view attaches; the
     * subscription ends once destroySignal() emits.
     */
    public TextInputPresenter() {
        // RxBus事件监听
        RxBus.getInstance().toObservable(OpenPortraitTextInputEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OpenPortraitTextInputEvent>() {
                    @Override
                    public void call(OpenPortraitTextInputEvent event) {
                        showTextInput(event.getPortraitPage(), event.getText());
                    }
                });
    }

    @Override
    public void attachView(TextInputContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void showTextInput(PortraitPage page, String text) {
        if (view != null) {
            view.showTextInput(page, text);
        }
    }
}
