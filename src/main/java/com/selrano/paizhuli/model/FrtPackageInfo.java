/*
 * Represents a package made of a list of FrtGoodsInfo entries plus its own two prices. The package
 * prices are stored directly and are not computed from the contained goods.
 */
package com.selrano.paizhuli.model;

import java.util.List;

/**
 * 商品套餐
 */
public class FrtPackageInfo {

    private Integer id;
    private String name;
    private String describe;
    private String cover;
    /**
     * originalPrice and sellPrice are Doubles here, while FrtGoodsInfo keeps its prices as
     * Strings, so comparing a package with its goods needs conversion.
     */
    private Double originalPrice;
    private Double sellPrice;
    /**
     * The list is stored by reference and may be null; each element also carries its own num,
     * total and flags.
     */
    private List<FrtGoodsInfo> goodsInfos;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(Double originalPrice) {
        this.originalPrice = originalPrice;
    }

    public Double getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(Double sellPrice) {
        this.sellPrice = sellPrice;
    }

    public List<FrtGoodsInfo> getGoodsInfos() {
        return goodsInfos;
    }

    public void setGoodsInfos(List<FrtGoodsInfo> goodsInfos) {
        this.goodsInfos = goodsInfos;
    }
}
