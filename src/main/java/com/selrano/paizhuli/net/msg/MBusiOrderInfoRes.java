/*
 * Response that wraps a single FrtBusiOrder.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusiOrder;

/**
 * 获取商家订单详细信息
 */
public class MBusiOrderInfoRes extends BaseRes {

    /**
     * Starts as a fresh FrtBusiOrder, so getBusiOrder is non-null unless setBusiOrder is passed
     * null.
     */
    private FrtBusiOrder busiOrder = new FrtBusiOrder();

    public FrtBusiOrder getBusiOrder() {
        return busiOrder;
    }

    public void setBusiOrder(FrtBusiOrder busiOrder) {
        this.busiOrder = busiOrder;
    }
}
