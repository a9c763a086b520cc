/*
 * Request for one page of rewards an assistant received; besides assistant id and paging it
 * carries a link id and a string source type, and the constructor sets the message code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理收到的打赏
 */
public class MAssistantRewardReq extends BaseReq {
    /**
     * linkId and fromType are kept as given; this class checks neither, so their meaning is set by
     * whoever reads the message.
     */
    private Integer linkId;

    private Integer assistantId;

    private String fromType;

    private Integer pageNo;

    private Integer pageSize;

    public MAssistantRewardReq() {
        super.setMsgCode("MAssistantReward");
    }

    public Integer getLinkId() {
        return linkId;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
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
