/*
 * Request for one business's adverts. The constructor sets the code "GetBusiAdvertList", and
 * busiId names the business, null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取商家广告列表
 */
public class GetBusiAdvertListReq extends BaseReq {
    private Integer busiId;

    public GetBusiAdvertListReq() {
        super.setMsgCode("GetBusiAdvertList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }
}
