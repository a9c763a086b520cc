/*
 * Request under the message code "MBsOrderWxPay" that names the order by orderId, null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订单微信支付
 */
public class MBsOrderWxPayReq extends BaseReq {
    private Integer orderId;
    public MBsOrderWxPayReq() {
        super.setMsgCode("MBsOrderWxPay");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
