/*
 * A paged request for the assistants of one business: busiId plus pageNo and pageSize, sent under
 * the message code "GetBusiAssistantList". The paging values are boxed and unchecked, so null or
 * zero pass through.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家助理列表
 */
public class GetBusiAssistantListReq extends BaseReq {
    private Integer busiId;

    private Integer pageNo;

    private Integer pageSize;

    public GetBusiAssistantListReq() {
        super.setMsgCode("GetBusiAssistantList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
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
