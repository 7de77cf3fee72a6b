/*
 * Declares the portrait notice MVP pair: the view shows or hides a notice, and the presenter
 * dismisses notices and supplies the next one and the link source.
 */
package com.zaltenex.liveclass.view.portrait.notice;

import com.zaltenex.edusdk.Notice;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class NoticeContractP {
    interface View extends IView<Presenter> {
        void showNotice(Notice notice);

        void hide();
    }

    public interface Presenter extends IPresenter<View> {
        void dismiss();

        Notice getCurrentNotice();

        Notice getNoticeLink();
    }
}
