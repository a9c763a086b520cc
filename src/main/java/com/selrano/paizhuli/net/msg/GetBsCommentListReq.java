/*
 * Asks for one business's comment list by busiId and a type filter string, under the message code
 * "GetBsCommentList" set in the constructor.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家评价列表
 */
public class GetBsCommentListReq extends BaseReq {
    private Integer busiId;

    private String type;

    public GetBsCommentListReq() {
        super.setMsgCode("GetBsCommentList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
