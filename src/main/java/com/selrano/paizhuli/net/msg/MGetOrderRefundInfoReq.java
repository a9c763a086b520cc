/*
 * Request for the details of one refund, identified by refundOrderId; the constructor sets the
 * "MGetOrderRefundInfo" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 退款详情
 */
public class MGetOrderRefundInfoReq extends BaseReq {
    private Integer refundOrderId;

    public MGetOrderRefundInfoReq() {
        super.setMsgCode("MGetOrderRefundInfo");
    }

    public Integer getRefundOrderId() {
        return refundOrderId;
    }

    public void setRefundOrderId(Integer refundOrderId) {
        this.refundOrderId = refundOrderId;
    }
}
