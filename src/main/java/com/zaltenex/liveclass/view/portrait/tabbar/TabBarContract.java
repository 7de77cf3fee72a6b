/*
 * Declares the portrait tab bar MVP pair: the view selects a page tab, shows the online count and
 * toggles consultation and its red dot; the presenter adds nothing.
 */
package com.zaltenex.liveclass.view.portrait.tabbar;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.model.PortraitPage;

public class TabBarContract {
    interface View extends IView<Presenter> {
        void showPage(PortraitPage page);

        void setOnlineCount(int num);

        void setConsultationEnabled(boolean enabled);

        void setRedDotVisible(boolean visible);
    }

    public interface Presenter extends IPresenter<View> {

    }
}
