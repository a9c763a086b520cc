/*
 * Represents one line of an order, holding either a goods item or a package plus a count. The
 * goodsInfo and packageInfo fields exist side by side; type is a raw string, and this class does
 * not check that it matches which of the two is filled.
 */
package com.selrano.paizhuli.model;

/**
 * 商家订单项（单品或套餐）
 */
public class FrtBusiOrderItem {

    private Integer orderId;
    private String type;
    private String status;
    /**
     * Boxed, so an unset count reads as null, not zero.
     */
    private Integer num;
    private FrtGoodsInfo goodsInfo;
    private FrtPackageInfo packageInfo;

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public FrtGoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(FrtGoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public FrtPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(FrtPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }
}
