/*
 * Request for one business's programme list, sent under the code "GetProgrammeList", with busiId
 * null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取节目列表
 */
public class GetProgrammeListReq extends BaseReq {
    private Integer busiId;

    public GetProgrammeListReq() {
        super.setMsgCode("GetProgrammeList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }
}
