/*
 * Request with no parameters whose constructor fixes the message code to "AllGift".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取所有礼物
 */
public class AllGiftReq extends BaseReq {
    
    public AllGiftReq() {
        super.setMsgCode("AllGift");
    }
}
