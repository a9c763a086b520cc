/*
 * Holds three boxed price values as a mutable bean; each getter returns exactly what its setter
 * stored, and a value never set reads as null rather than zero, so callers doing arithmetic must
 * check for null first.
 */
package com.selrano.paizhuli.model;

import java.io.Serializable;

/**
 * 助理价格
 */
public class FrtAssistantPrice implements Serializable {

    private Double price;
    private Double delayPrice;
    private Double dayPrice;

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDelayPrice() {
        return delayPrice;
    }

    public void setDelayPrice(Double delayPrice) {
        this.delayPrice = delayPrice;
    }

    public Double getDayPrice() {
        return dayPrice;
    }

    public void setDayPrice(Double dayPrice) {
        this.dayPrice = dayPrice;
    }
}
