/*
 * Declares the guide view and presenter contracts: the view shows or reports a visible guide, and
 * the presenter supplies the position count.
 */
package com.zaltenex.liveclass.view.other.guide;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class GuideContract {

    public interface View extends IView<Presenter> {

        void showGuide(GuideType type);

        boolean isGuideShowing();
    }

    public interface Presenter extends IPresenter<View> {

        int getPositionCount();

    }
}
