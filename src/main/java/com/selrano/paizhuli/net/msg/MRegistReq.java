/*
 * Member registration request carrying mobile, password and an invite code; the constructor sets
 * the "MRegist" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 会员注册（验证码已由 CheckVerifyCode 校验）
 */
public class MRegistReq extends BaseReq {
    private String mobile;

    private String pwd;

    /**
     * inviteCode is a plain String with no check here, and it stays null when the caller sets
     * none.
     */
    private String inviteCode;

    public MRegistReq() {
        super.setMsgCode("MRegist");
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }
}
