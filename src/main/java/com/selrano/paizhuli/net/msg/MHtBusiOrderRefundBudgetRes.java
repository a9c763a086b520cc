/*
 * Response with a refund estimate for a booking order: refundMoney and deductMoney as Double
 * amounts, each null until set. It has the same shape as MBusiOrderRefundBudgetRes but is a
 * separate class.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 订台订单退款预算
 */
public class MHtBusiOrderRefundBudgetRes extends BaseRes {
    private Double refundMoney;

    private Double deductMoney;

    public Double getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(Double refundMoney) {
        this.refundMoney = refundMoney;
    }

    public Double getDeductMoney() {
        return deductMoney;
    }

    public void setDeductMoney(Double deductMoney) {
        this.deductMoney = deductMoney;
    }
}
