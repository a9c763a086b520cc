/*
 * Base of the request messages here. Subclasses set msgCode in their constructors, while the token
 * stays null until a caller sets it.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 请求消息基类：消息码与登录令牌
 */
public class BaseReq {

    private String msgCode;

    private String token;

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
