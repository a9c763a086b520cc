/*
 * Request with no parameters whose constructor fixes the message code to "AllService".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 服务类型列表
 */
public class AllServiceReq extends BaseReq {
    public AllServiceReq() {
        super.setMsgCode("AllService");
    }

}
