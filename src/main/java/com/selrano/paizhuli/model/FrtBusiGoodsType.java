/*
 * Represents a category that can hold a list of child categories of its own type, so a tree of any
 * depth can be built from it.
 */
package com.selrano.paizhuli.model;

import java.util.List;

/**
 * 商家商品分类
 */
public class FrtBusiGoodsType {

    private Integer id;
    private String name;
    /**
     * A plain Integer; this class does no sorting itself, and a null sort is allowed.
     */
    private Integer sort;
    /**
     * Null until set; the list reference is stored and returned as is, so changes made through the
     * getter show up in this object.
     */
    private List<FrtBusiGoodsType> secType;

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

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public List<FrtBusiGoodsType> getSecType() {
        return secType;
    }

    public void setSecType(List<FrtBusiGoodsType> secType) {
        this.secType = secType;
    }
}
