/*
 * Pairs a presenter with a view that opens text input for a portrait page, prefilled with given
 * text.
 */
package com.zaltenex.liveclass.view.portrait.textinput;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;
import com.zaltenex.liveclass.model.PortraitPage;

public class TextInputContract {

    public interface Presenter extends IPresenter<View> {
    }

    interface View extends IView<Presenter> {
        void showTextInput(PortraitPage page, String text);
    }
}
