/*
 * Response whose own retCode and retMsg fields back the overridden result accessors of BaseRes.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家投诉
 */
public class MBusiComplaintRes extends BaseRes {
    /**
     * Calls through these accessors, even through a BaseRes reference, read and write these two
     * fields.
     */
    private Integer retCode;
    private String retMsg;

    @Override
    public Integer getRetCode() {
        return retCode;
    }

    @Override
    public void setRetCode(Integer retCode) {
        this.retCode = retCode;
    }

    @Override
    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
