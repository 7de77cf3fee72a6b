package com.zaltenex.liveclass.view.other.goods;

import com.zaltenex.ghost.pattern.mvp.IPresenter;
import com.zaltenex.ghost.pattern.mvp.IView;

import java.util.List;
import java.util.Map;

/**
 * Contract between the goods presenter and the goods popup view. The presenter pushes goods and
 * counts into the view, and the view reports purchases and selections back.
 */
public class GoodsContract {

    /**
     * Selected goods cross this interface as a comma-separated ID string such as "3,7". The
     * presenter keeps them as integers.
     */
    public interface Presenter extends IPresenter<View> {
        /**
         * 上报购买的商品
         * @param productIds 商品ID
         */
        void reportPurchase(List<Integer> productIds);

        /**
         * 刷新购买数量
         */
        void refreshCounts();

        /**
         * 设置外部选择的商品ID
         * @param selectedGoods 商品ID列表
         */
        void setSelectedGoods(String selectedGoods);

        /**
         * 获得外部选择的商品ID
         * @return 商品ID列表
         */
        String getSelectedGoods();
    }

    /**
     * This interface is package-private, so only classes in this package can implement or
     * reference the view.
     */
    interface View extends IView<GoodsContract.Presenter> {

        /**
         * 显示商品弹出界面
         */
        void showPopup();

        /**
         * 显示商品
         * @param goodsIds 推送的商品ID
         * @param wechatAppId 微信appid
         * @param appId appid
         * @param termVersion term_version
         * @param token 用户token
         * @param teacherId 老师id
         * @param lessonId 课节id
         */
        void showGoods(List<Integer> goodsIds, String wechatAppId, String appId, String termVersion, String token, String teacherId, String lessonId);

        /**
         * 刷新商品界面购买状态
         * @param payEnabled 购买按钮的可用状态
         * @param goodsCountMap 商品与购买数
         * @param baseCount 基础显示数
         */
        void updateBuyCount2(boolean payEnabled, Map<Integer, Integer> goodsCountMap, int baseCount);

        /**
         * 关闭弹出界面,支付成功后刷新页面
         */
        void refresh();

        /**
         * 支付成功
         */
        void onPaySuccess();

        /**
         * 判断弹出界面是否显示
         * @return true显示 false未显示
         */
        boolean isPopupShowing();
    }

}
