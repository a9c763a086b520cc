/*
 * A reply with an order's refund details as an OrderRefundInfoXQ, plus its own status code and
 * message.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.OrderRefundInfoXQ;

public class MGetOrderRefundInfoRes extends BaseRes {
    /**
     * These fields shadow the status kept by BaseRes. The overrides below use only these fields,
     * not the BaseRes accessors.
     */
    private Integer retCode;
    private String retMsg;
    private OrderRefundInfoXQ frtBusiOrderReturn;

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

    public OrderRefundInfoXQ getFrtBusiOrderReturn() {
        return frtBusiOrderReturn;
    }

    public void setFrtBusiOrderReturn(OrderRefundInfoXQ frtBusiOrderReturn) {
        this.frtBusiOrderReturn = frtBusiOrderReturn;
    }
}
