/*
 * Request for one page of the member's table bookings, filtered by a status string; the
 * constructor sets the "MBookTableList" message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 我的订台列表
 */
public class MBookTableListReq extends BaseReq {
    /**
     * A String rather than a number, and this class puts no limit on the values it may hold.
     */
    private String status;

    private Integer pageNo;

    private Integer pageSize;

    public MBookTableListReq() {
        super.setMsgCode("MBookTableList");
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
