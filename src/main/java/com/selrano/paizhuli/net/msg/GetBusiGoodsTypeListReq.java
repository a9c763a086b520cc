/*
 * Request for one business's FrtBusiGoodsType list, sent under the code "GetBusiGoodsTypeList",
 * with busiId null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取商家服务列表
 */
public class GetBusiGoodsTypeListReq extends BaseReq {
    private Integer busiId;

    public GetBusiGoodsTypeListReq() {
        super.setMsgCode("GetBusiGoodsTypeList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }
}
