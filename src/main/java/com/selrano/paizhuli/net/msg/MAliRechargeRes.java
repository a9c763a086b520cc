/*
 * A recharge response carrying one orderString, stored and returned unchanged on top of the result
 * fields from BaseRes.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 支付宝充值
 */
public class MAliRechargeRes extends BaseRes {
    private String orderString;

    public String getOrderString() {
        return orderString;
    }

    public void setOrderString(String orderString) {
        this.orderString = orderString;
    }
}
