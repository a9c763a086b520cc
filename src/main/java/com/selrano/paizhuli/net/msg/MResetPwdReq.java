/*
 * Password reset request carrying the mobile, a verify code, the new password and its
 * confirmation; the constructor sets the "MResetPwd" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 重置密码
 */
public class MResetPwdReq extends BaseReq {
    private String mobile;

    private String verifyCode;

    /**
     * pwd and confirmPwd are stored separately, and this class does not compare them.
     */
    private String pwd;

    private String confirmPwd;

    public MResetPwdReq() {
        super.setMsgCode("MResetPwd");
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

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }
}
