/*
 * Hands a fixed table of six path-to-activity mappings to the handler passed into init, one
 * register call per path, with the other arguments the same in every call.
 */
package com.sankuai.waimai.router.generated;

import com.sankuai.waimai.router.common.IUriAnnotationInit;
import com.sankuai.waimai.router.common.UriAnnotationHandler;

/**
 * Registers the annotated URI paths with their target activities.
 */
public class UriAnnotationInit_59f5c0fc7c7dc6f3bdfa05e9c9953afd implements IUriAnnotationInit {

    /**
     * Each target is given as a class-name string rather than a class literal, so the compiler
     * cannot catch a renamed or moved activity, and the string here must be edited to match.
     */
    @Override
    public void init(UriAnnotationHandler handler) {
        handler.register("", "", "/messageCenter", "com.hqwx.android.tiku.msgcenter.MessageCenterActivity", false);
        handler.register("", "", "/goodsCourseDetailAct", "com.hqwx.android.tiku.mall.goodsdetail.GoodsDetailActivity", false);
        handler.register("", "", "/addressMan", "com.hqwx.android.tiku.mall.address.activity.UserAddressManListActivity", false);
        handler.register("", "", "/couponList", "com.hqwx.android.tiku.mall.order.activity.CouponTypeListActivity", false);
        handler.register("", "", "/orderDetail", "com.hqwx.android.tiku.mall.order.activity.OrderDetailActivity", false);
        handler.register("", "", "/phoneLogin", "com.hqwx.android.tiku.sso.SmsLoginActivity", false);
    }
}
