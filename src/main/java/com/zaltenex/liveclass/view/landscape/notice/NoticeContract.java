/*
 * Pairs the notice view, which shows or hides one notice, with a presenter that picks the next
 * notice, returns the linked one and dismisses the current one.
 */
package com.zaltenex.liveclass.view.landscape.notice;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class NoticeContract {

    interface View extends IView<Presenter> {
        void showNotice(Notice notice);
        void hideNotice();
    }

    public interface Presenter extends IPresenter<View> {
        Notice getNotice();
        Notice getLinkedNotice();
        void dismissNotice();
    }
}
