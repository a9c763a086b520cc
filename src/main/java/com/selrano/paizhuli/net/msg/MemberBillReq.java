/*
 * Member bill request with no fields; the constructor only sets the message code "MemberBill".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 会员账单
 */
public class MemberBillReq extends BaseReq {
    public MemberBillReq() {
        super.setMsgCode("MemberBill");
    }
}
