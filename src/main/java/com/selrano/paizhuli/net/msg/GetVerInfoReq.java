/*
 * Request for version info, sent under the message code "GetVerInfo", with a clientType string
 * that stays null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取版本信息
 */
public class GetVerInfoReq extends BaseReq {
    private String clientType;

    public GetVerInfoReq() {
        super.setMsgCode("GetVerInfo");
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
