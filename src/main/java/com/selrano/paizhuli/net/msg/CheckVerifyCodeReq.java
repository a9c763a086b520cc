/*
 * Sends a mobile number and the verification code entered for it. The constructor sets the message
 * code "CheckVerifyCode", and both fields stay null until they are set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 校验注册验证码
 */
public class CheckVerifyCodeReq extends BaseReq {
    private String mobile;

    private String verifyCode;

    public CheckVerifyCodeReq() {
        super.setMsgCode("CheckVerifyCode");
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }
}
