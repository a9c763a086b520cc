/*
 * Request under the message code "MBalancePayment" that names the order by orderId, null until
 * set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 余额支付
 */
public class MBalancePaymentReq extends BaseReq {

    private Integer orderId;

    public MBalancePaymentReq() {
        super.setMsgCode("MBalancePayment");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
