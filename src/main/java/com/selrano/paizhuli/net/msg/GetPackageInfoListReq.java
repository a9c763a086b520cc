/*
 * Request for one business's package list, sent under the code "GetPackageInfoList", with busiId
 * null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取商家套餐信息列表
 */
public class GetPackageInfoListReq extends BaseReq {
    private Integer busiId;

    public GetPackageInfoListReq() {
        super.setMsgCode("GetPackageInfoList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }
}
