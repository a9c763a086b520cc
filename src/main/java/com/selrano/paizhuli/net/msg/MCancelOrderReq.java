/*
 * Request to cancel an assistant order, identified only by orderId; the constructor sets the
 * "MCancelOrder" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 取消助理订单
 */
public class MCancelOrderReq extends BaseReq {
    private Integer orderId;

    public MCancelOrderReq() {
        super.setMsgCode("MCancelOrder");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
