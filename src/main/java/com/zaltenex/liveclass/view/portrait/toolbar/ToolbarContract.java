/*
 * Contract for a toolbar presenter and view pair; the view declares no methods beyond IView.
 */
package com.zaltenex.liveclass.view.portrait.toolbar;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class ToolbarContract {

    public interface Presenter extends IPresenter<View> {
    }

    interface View extends IView<Presenter> {
    }
}
