/*
 * Request for one page of assistant orders; it names no assistant or member, only paging, and the
 * constructor sets the "MAssistantOrders" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理订单列表
 */
public class MAssistantOrdersReq extends BaseReq {
    private Integer pageNo;

    private Integer pageSize;

    public MAssistantOrdersReq() {
        super.setMsgCode("MAssistantOrders");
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
