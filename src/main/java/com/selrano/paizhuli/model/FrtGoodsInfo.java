/*
 * Describes one goods entry and also carries per-entry state such as a count, a total, an add time
 * and two flags. Catalogue fields and state fields live in the same object with no logic linking
 * them, so totalAmount is never recomputed when num or a price changes. Because it is Serializable
 * with no declared serialVersionUID, the runtime derives one from the class shape, and adding or
 * removing a field changes it.
 */
package com.selrano.paizhuli.model;

import java.io.Serializable;

/**
 * 商品（也是购物车项）
 */
public class FrtGoodsInfo implements Serializable {

    private Integer id;
    /**
     * An Integer here, while FrtGoodsCartHint and FrtBusiOrderItem keep their type as a String.
     */
    private Integer type;
    private String name;
    private String unit;
    private String describe;
    private String cover;
    /**
     * price and sellPrice are strings, so any arithmetic needs parsing first; totalAmount is a
     * Double that is set separately.
     */
    private String price;
    private String sellPrice;
    private Integer num;
    /**
     * Only holds what a caller sets; for example num 3 with sellPrice "12.5" does not produce 37.5
     * here unless a caller computes it and stores it.
     */
    private Double totalAmount;
    /**
     * A primitive long, so it reads 0 until set rather than null.
     */
    private long addtime;
    /**
     * Primitive booleans default to false, so both flags start false on a new instance.
     */
    private boolean choosed;
    private boolean editShow;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(Double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public boolean isEditShow() {
        return editShow;
    }

    public void setEditShow(boolean editShow) {
        this.editShow = editShow;
    }
}
