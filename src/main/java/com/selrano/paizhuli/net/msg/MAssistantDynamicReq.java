/*
 * Request for one page of an assistant's dynamic entries; the constructor sets the message code
 * and the caller supplies assistant id, page number and page size.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理动态列表
 */
public class MAssistantDynamicReq extends BaseReq {
    private Integer assistantId;

    private Integer pageNo;

    /**
     * Boxed like the other fields, so any value not set stays null rather than 0.
     */
    private Integer pageSize;

    public MAssistantDynamicReq() {
        super.setMsgCode("MAssistantDynamic");
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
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
