/*
 * Recharge request under the message code "MAliRecharge"; cashnum is a Double amount, null until
 * set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 支付宝充值
 */
public class MAliRechargeReq extends BaseReq {
    private Double cashnum;

    public MAliRechargeReq() {
        super.setMsgCode("MAliRecharge");
    }

    public Double getCashnum() {
        return cashnum;
    }

    public void setCashnum(Double cashnum) {
        this.cashnum = cashnum;
    }
}
