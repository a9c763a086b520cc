/*
 * Request for real-name certification carrying a name and an ID card number as plain strings; the
 * constructor sets the "MCertification" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 实名认证
 */
public class MCertificationReq extends BaseReq {
    private String name;

    private String idCardNo;

    public MCertificationReq() {
        super.setMsgCode("MCertification");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }
}
