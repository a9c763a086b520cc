/*
 * Request for one business order's details, sent under the code "MBusiOrderInfo", with orderId
 * null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取商家订单详细信息
 */
public class MBusiOrderInfoReq extends BaseReq {
    private Integer orderId;

    public MBusiOrderInfoReq() {
        super.setMsgCode("MBusiOrderInfo");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }
}
