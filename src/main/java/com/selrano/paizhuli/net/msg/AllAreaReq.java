/*
 * Request with no parameters whose constructor fixes the message code to "AllArea".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 服务区域列表
 */
public class AllAreaReq extends BaseReq {

    public AllAreaReq() {
        super.setMsgCode("AllArea");
    }
}
