package com.zaltenex.liveclass.view.landscape.whiteboardcontrol;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

import java.util.List;

/**
 * The whiteboard's pages, shown from the landscape tools (页面).
 */
public class WhiteboardThumbContract {

    interface View extends IView<Presenter> {
        void showPages(List<String> pages);

        void hidePages();
    }

    public interface Presenter extends IPresenter<View> {
        /**
         * Shows the page on the whiteboard and closes the pages.
         */
        void goPage(String page);

        void close();
    }
}
