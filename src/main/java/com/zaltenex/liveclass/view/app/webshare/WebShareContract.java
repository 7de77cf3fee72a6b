/*
 * Pairs the web-share presenter with a view that it can show, hide and point at a page address.
 */
package com.zaltenex.liveclass.view.app.webshare;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class WebShareContract {

    public interface Presenter extends IPresenter<View> {

    }

    interface View extends IView<Presenter> {

        void show();

        void showWebUrl(String url);

        void hide();

    }

}
