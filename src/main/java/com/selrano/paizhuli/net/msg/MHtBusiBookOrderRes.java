/*
 * Response returning the id of the order created by this booking request, null when unset.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 订台下单（附联系人与餐饮类型）
 */
public class MHtBusiBookOrderRes extends BaseRes {
    private Integer orderId;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
