/*
 * Connects event-bus requests to show the whiteboard pages with the page list view, and reports on
 * the bus whether the pages are showing. The constructor subscribes at once, before any view is
 * attached, so a show request that comes with no view goes to close(). goPage and the view's close
 * button both end in close(), which hides the view if one is attached and always posts a false
 * visibility event. attachView and detachView set and clear the shared view field.
 */
package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import com.zaltenex.ghost.pattern.mvp.RxPresenter;
import com.zaltenex.ghost.utils.RxBus;
import com.zaltenex.liveclass.flow.message.OnWhiteboardThumbVisibleEvent;
import com.zaltenex.liveclass.flow.message.SetWhiteboardThumbVisibleEvent;
import com.zaltenex.whiteboard.WhiteboardService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Shows the whiteboard's pages when asked (SetWhiteboardThumbVisibleEvent) and tells whether they
 * show (OnWhiteboardThumbVisibleEvent), so the tools hide meanwhile and come back when they close.
 */
public class WhiteboardThumbPresenter extends RxPresenter implements WhiteboardThumbContract.Presenter {
    private WhiteboardThumbContract.View view;
    private WhiteboardService whiteboardService;

    public WhiteboardThumbPresenter(WhiteboardService whiteboardService) {
        this.whiteboardService = whiteboardService;

        // The subscription lasts until destroySignal() fires, and it delivers on the main thread
        // because the handler touches views.
        RxBus.getDefault().toObservable(SetWhiteboardThumbVisibleEvent.class)
                .takeUntil(destroySignal())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SetWhiteboardThumbVisibleEvent>() {
                    @Override
                    public void call(SetWhiteboardThumbVisibleEvent event) {
                        // Without a view nothing shows, so the tools come back at once.
                        if (event.getVisible() && view != null) {
                            // The pages are read from the whiteboard service on each request, so
                            // the buttons match the current page list.
                            view.showPages(WhiteboardThumbPresenter.this.whiteboardService.getPages());
                            RxBus.getDefault().post(new OnWhiteboardThumbVisibleEvent(true));
                        } else {
                            // A hide request also ends here, so a false event is posted even when
                            // nothing was showing.
                            close();
                        }
                    }
                });
    }

    @Override
    public void attachView(WhiteboardThumbContract.View view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void goPage(String page) {
        whiteboardService.goPage(page);
        // Closing after the jump posts visibility false, which brings back the tools that were
        // hidden meanwhile.
        close();
    }

    @Override
    public void close() {
        if (view != null) {
            view.hidePages();
        }
        RxBus.getDefault().post(new OnWhiteboardThumbVisibleEvent(false));
    }
}
