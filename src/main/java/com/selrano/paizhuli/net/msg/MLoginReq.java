/*
 * Member login request carrying mobile, password, login type and a face guid; the constructor sets
 * the "MLogin" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 会员登录（loginType "2" 密码，"1" 刷脸）
 */
public class MLoginReq extends BaseReq {
    private String mobile;

    /**
     * pwd and faceGuid are independent fields; the class neither checks them against loginType nor
     * clears the unused one.
     */
    private String pwd;

    private String loginType;

    private String faceGuid;

    public MLoginReq() {
        super.setMsgCode("MLogin");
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

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getFaceGuid() {
        return faceGuid;
    }

    public void setFaceGuid(String faceGuid) {
        this.faceGuid = faceGuid;
    }
}
