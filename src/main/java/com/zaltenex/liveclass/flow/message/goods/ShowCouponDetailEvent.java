package com.zaltenex.liveclass.flow.message.goods;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 展示优惠详情
 */

public class ShowCouponDetailEvent extends BaseMessage {
}
