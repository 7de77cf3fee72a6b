/*
 * Pairs the landscape title presenter and view. The presenter exposes the course title, online
 * count, chat and camera switches and the setting flag. The view re-renders its title or settings,
 * toggles its own visibility and closes the setting popup.
 */
package com.zaltenex.liveclass.view.landscape.title;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class TitleContract {
    public interface Presenter extends IPresenter<View> {
        String getClassName();

        int getOnlineCount();

        boolean isChatEnabled();

        void setChatEnabled(boolean enabled);

        boolean isCameraOn();

        void setCameraEnabled(boolean enabled);

        boolean isSettingEnabled();
    }

    interface View extends IView<Presenter> {
        void updateTitle();

        void setViewVisible(boolean visible);

        void updateSetting();

        void dismissSettingPopup();

        boolean isViewVisible();
    }
}
