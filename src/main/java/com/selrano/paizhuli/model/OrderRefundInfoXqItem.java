/*
 * One refunded goods row inside OrderRefundInfoXQ: name, description, quantity and unit price.
 * Quantity and price are held as display strings, so any arithmetic on them needs parsing first.
 */
package com.selrano.paizhuli.model;

/**
 * 退款商品
 */
public class OrderRefundInfoXqItem {

    private String goodsName;
    private String describe;
    private String num;
    /**
     * Price text is returned as it was stored; no currency formatting happens here.
     */
    private String sellPrice;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }
}
