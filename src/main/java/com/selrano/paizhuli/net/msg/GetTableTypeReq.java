/*
 * Request that carries only a busiId, null until setBusiId, to ask for a business's table types.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取桌台类型
 */
public class GetTableTypeReq extends BaseReq {
    private Integer busiId;

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }
}
