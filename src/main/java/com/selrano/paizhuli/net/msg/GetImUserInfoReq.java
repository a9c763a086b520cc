/*
 * Request under the message code "GetImUserInfo" whose userId is a String, not an Integer like the
 * other ids here.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取即时通讯服务器用户信息
 */
public class GetImUserInfoReq extends BaseReq {
    private String userId;

    public GetImUserInfoReq() {
        super.setMsgCode("GetImUserInfo");
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
