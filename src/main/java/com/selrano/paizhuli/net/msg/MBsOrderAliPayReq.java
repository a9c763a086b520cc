/*
 * Request under the message code "MBsOrderAliPay" that names the order by orderId, null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订单支付宝支付
 */
public class MBsOrderAliPayReq extends BaseReq {
    private Integer orderId;
    public MBsOrderAliPayReq() {
        super.setMsgCode("MBsOrderAliPay");
    }
    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
