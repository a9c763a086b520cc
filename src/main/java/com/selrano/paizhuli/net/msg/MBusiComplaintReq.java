/*
 * Request that files a complaint against a business, carrying the business id, a linked record id
 * and its type, the complaint content and remarks; the constructor sets the "MBusiComplaint" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家投诉
 */
public class MBusiComplaintReq extends BaseReq {
    /**
     * linkId and type are sent as given, with no check here that they match each other or busiId.
     */
    private Integer linkId;

    private String type;

    private Integer busiId;

    private String content;

    private String remarks;

    public MBusiComplaintReq() {
        super.setMsgCode("MBusiComplaint");
    }

    public Integer getLinkId() {
        return linkId;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
