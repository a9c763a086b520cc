/*
 * Pairs an id with a price; both are boxed and read as null until set, and the price has no sign
 * or range check.
 */
package com.selrano.paizhuli.model;

/**
 * 礼物
 */
public class FrtGift {

    private Integer id;
    private Double giftPrice;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Double getGiftPrice() {
        return giftPrice;
    }

    public void setGiftPrice(Double giftPrice) {
        this.giftPrice = giftPrice;
    }
}
