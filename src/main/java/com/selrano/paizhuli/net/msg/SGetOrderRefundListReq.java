/*
 * Request for one page of the refunds belonging to an order, tagged with the message code
 * "SGetOrderRefundList". The order id and the paging fields are boxed Integers, so each stays null
 * until set instead of defaulting to 0.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 订单退款列表
 */
public class SGetOrderRefundListReq extends BaseReq {
    private Integer orderId;

    private Integer pageNo;

    private Integer pageSize;

    public SGetOrderRefundListReq() {
        super.setMsgCode("SGetOrderRefundList");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
