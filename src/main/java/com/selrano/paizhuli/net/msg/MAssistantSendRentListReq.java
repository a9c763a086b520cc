/*
 * Request for one page of the assistant's rent-request list, carrying only page number and size;
 * the constructor sets the "MAssistantSendRentList" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理求租列表
 */
public class MAssistantSendRentListReq extends BaseReq {
    private Integer pageNo;

    private Integer pageSize;

    public MAssistantSendRentListReq() {
        super.setMsgCode("MAssistantSendRentList");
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
