/*
 * Base of the response messages; subclasses add their own payload fields. retCode is a boxed
 * Integer, so comparing it with 0 needs a null guard in case a response omits it.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 应答消息基类：retCode 为 0 表示成功，否则 retMsg 说明原因
 */
public class BaseRes {

    private Integer retCode;

    private String retMsg;

    public BaseRes() {
    }

    public BaseRes(Integer retCode, String retMsg) {
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    public Integer getRetCode() {
        return retCode;
    }

    public void setRetCode(Integer retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }
}
