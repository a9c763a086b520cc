/*
 * Response returning the orderString produced for an Alipay payment of a business order, on top of
 * BaseRes.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订单支付宝支付
 */
public class MBsOrderAliPayRes extends BaseRes {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
