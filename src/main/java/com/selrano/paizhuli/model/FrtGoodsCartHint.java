/*
 * Minimal goods reference made of an id, a count and a type string, all nullable and unchecked.
 */
package com.selrano.paizhuli.model;

/**
 * 购物车商品（提交订单用）
 */
public class FrtGoodsCartHint {

    private Integer gid;
    /**
     * No minimum is enforced; zero, negative or null counts pass through.
     */
    private Integer num;
    private String type;

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
