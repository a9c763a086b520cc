/*
 * Asks for a payment result by orderId and tradeNo under the message code "MAliPayQuery". Both are
 * strings here, although refund records hold orderId as an Integer.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 支付宝支付结果查询
 */
public class MAliPayQueryReq extends BaseReq {
    private String orderId;

    private String tradeNo;

    public MAliPayQueryReq() {
        super.setMsgCode("MAliPayQuery");
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }
}
