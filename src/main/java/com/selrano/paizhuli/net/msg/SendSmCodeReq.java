/*
 * Request for an SMS verification code used to reset a password; it has the same mobile and
 * user-type fields as the registration request, but the message code "SendSmCode".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 发送短信验证码（重置密码）
 */
public class SendSmCodeReq extends BaseReq {
    private String mobile;

    private String userType;

    public SendSmCodeReq() {
        super.setMsgCode("SendSmCode");
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
