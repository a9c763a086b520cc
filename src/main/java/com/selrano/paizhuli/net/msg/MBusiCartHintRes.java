/*
 * Response for a cart amount hint, carrying a sell price and a minimum consumption as boxed Double
 * values that stay null when unset.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 购物车金额提示
 */
public class MBusiCartHintRes extends BaseRes {
    private Double sellPrice;

    private Double minimumConsumption;

    public Double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Double getMinimumConsumption() {
        return minimumConsumption;
    }

    public void setMinimumConsumption(Double minimumConsumption) {
        this.minimumConsumption = minimumConsumption;
    }
}
