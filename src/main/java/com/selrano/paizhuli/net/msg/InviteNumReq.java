/*
 * Request whose constructor sets the message code "MInviteNum", which is not the class name, with
 * a userType string null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 会员或助理邀请数
 */
public class InviteNumReq extends BaseReq {
    private String userType;

    public InviteNumReq() {
        super.setMsgCode("MInviteNum");
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
