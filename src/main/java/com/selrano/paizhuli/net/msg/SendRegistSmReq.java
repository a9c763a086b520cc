/*
 * Request for a registration SMS code for a mobile number and user type, tagged "SendRegistSm";
 * both fields stay null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 发送注册验证码短信
 */
public class SendRegistSmReq extends BaseReq {
    private String mobile;

    private String userType;

    public SendRegistSmReq() {
        super.setMsgCode("SendRegistSm");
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
