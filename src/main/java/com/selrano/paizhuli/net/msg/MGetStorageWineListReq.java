/*
 * Request for one page of stored-wine records, filtered by a status string, with page number and
 * size; the constructor sets the "MGetStorageWineList" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 存取酒列表
 */
public class MGetStorageWineListReq extends BaseReq {
    /**
     * Status is a free String; this class sets no allowed values.
     */
    private String status;

    private Integer pageNo;

    private Integer pageSize;

    public MGetStorageWineListReq() {
        super.setMsgCode("MGetStorageWineList");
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
