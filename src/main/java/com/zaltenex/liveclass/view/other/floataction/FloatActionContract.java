package com.zaltenex.liveclass.view.other.floataction;

import com.zaltenex.ghost.model.ScreenOrientation;
import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

public class FloatActionContract {
    /**
     * The view side receives the current orientation and the product and goods flags to decide
     * which buttons show.
     */
    public interface View extends IView<FloatActionContract.Presenter> {
        /**
         * 更新可见
         *
         * @param orientation
         * @param hasProduct
         * @param hasGoods
         */
        void updateVisibility(ScreenOrientation orientation, boolean hasProduct, boolean hasGoods);

        /**
         * 显示提示
         */
        void showHint();
    }

    /**
     * Adds nothing beyond IPresenter's attachView and detachView.
     */
    public interface Presenter extends IPresenter<View> {

    }
}
