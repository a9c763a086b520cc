/*
 * Request to extend an assistant order: it names the order and the number of hours as hourLength,
 * and the constructor sets the "MDelayOrderApply" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理订单延时申请
 */
public class MDelayOrderApplyReq extends BaseReq {
    private Integer orderId;

    private Integer hourLength;

    public MDelayOrderApplyReq() {
        super.setMsgCode("MDelayOrderApply");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getHourLength() {
        return hourLength;
    }

    public void setHourLength(Integer hourLength) {
        this.hourLength = hourLength;
    }
}
