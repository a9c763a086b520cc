package com.selrano.paizhuli.net.msg;

/**
 * 会员或助理邀请数
 */
public class InviteNumReq extends BaseReq {
    /**
     * User type selecting member or assistant counts, passed as a free string.
     */
    private String userType;

    /**
     * Fixes the message code the request is sent under.
     */
    public InviteNumReq() {
        super.setMsgCode("InviteNum");
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
