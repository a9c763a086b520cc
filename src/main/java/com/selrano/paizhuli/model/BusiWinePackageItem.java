/*
 * Forms a top-level row in a two-level expandable list. Extending AbstractExpandableItem gives it
 * a child list of BusiWinePackageSubItem along with the library's expanded state. getItemType
 * reports BusiWinePackageQuickAdapter.TYPE_LEVEL_1, and the multi-type adapter uses that value to
 * choose this row's layout. Its fields mirror those of the sub-item.
 */
package com.selrano.paizhuli.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selrano.paizhuli.adapter.BusiWinePackageQuickAdapter;

/**
 * 酒水套餐（一级行）
 */
public class BusiWinePackageItem extends AbstractExpandableItem<BusiWinePackageSubItem> implements MultiItemEntity {

    private Integer id;
    private String name;
    private String unit;
    /**
     * price and sellPrice are strings, so any comparison or arithmetic must parse them first, and
     * a parse fails on text that is not numeric.
     */
    private String price;
    private String sellPrice;
    private String describe;
    private String cover;
    /**
     * num is a primitive that is 0 after the no-argument constructor, and its setter lets callers
     * change the count afterwards.
     */
    private int num;

    public BusiWinePackageItem() {
    }

    public BusiWinePackageItem(Integer id, String name, String unit, String price, String sellPrice, String describe, String cover, int num) {
        this.id = id;
        this.name = name;
        this.unit = unit;
        this.price = price;
        this.sellPrice = sellPrice;
        this.describe = describe;
        this.cover = cover;
        this.num = num;
    }

    /**
     * Returns a constant rather than a stored value, so every package row is drawn with the layout
     * the adapter registered for TYPE_LEVEL_1.
     */
    public int getItemType() {
        return BusiWinePackageQuickAdapter.TYPE_LEVEL_1;
    }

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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
