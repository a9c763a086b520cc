/*
 * One row of a service picker list, either a category heading or a selectable service; pId ties a
 * service row to a parent id. Implementing MultiItemEntity lets a multi-type adapter from the
 * adapter library read getItemType to choose the row layout. spanSize is stored as given and is
 * not computed here.
 */
package com.selrano.paizhuli.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 服务选择列表项（1 大类标题，2 服务）
 */
public class SelectServiceItem implements MultiItemEntity {

    private int itemType;
    private int spanSize;
    private Integer id;
    private String name;
    private Integer pId;
    /**
     * Starts false for every new item and the constructor never sets it, so selection is changed
     * afterward through setSelected.
     */
    private boolean selected;

    public SelectServiceItem() {
    }

    public SelectServiceItem(int itemType, int spanSize, Integer id, String name, Integer pId) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.id = id;
        this.name = name;
        this.pId = pId;
    }

    /**
     * Required by MultiItemEntity; returns the stored value, which is 0 for items built by the
     * no-argument constructor until setItemType is called.
     */
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getSpanSize() {
        return spanSize;
    }

    public void setSpanSize(int spanSize) {
        this.spanSize = spanSize;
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

    public Integer getpId() {
        return pId;
    }

    public void setpId(Integer pId) {
        this.pId = pId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
