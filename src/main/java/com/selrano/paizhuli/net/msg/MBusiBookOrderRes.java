/*
 * Response returning the id of the order created by a table booking, or null if it was never set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订台下单
 */
public class MBusiBookOrderRes extends BaseRes {
    private Integer orderId;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
