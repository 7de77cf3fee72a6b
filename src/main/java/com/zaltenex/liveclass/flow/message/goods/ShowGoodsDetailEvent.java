package com.zaltenex.liveclass.flow.message.goods;

import com.zaltenex.liveclass.flow.message.BaseMessage;

/**
 * Event: 展示商品详情
 */

public class ShowGoodsDetailEvent extends BaseMessage {
}
