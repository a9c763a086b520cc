/*
 * One row of a table picker list, either a table-type heading or a table, normally built by the
 * six-argument constructor. tableInfo carries a FrtTableInfo record and pId a parent id. It
 * implements MultiItemEntity so a multi-type adapter can read getItemType to pick the row layout.
 * selected starts false and is changed afterward.
 */
package com.selrano.paizhuli.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 桌台选择列表项（1 类型标题，2 桌台）
 */
public class SelectTableItem implements MultiItemEntity {

    private int itemType;
    private int spanSize;
    private Integer id;
    private String name;
    /**
     * Holds the reference that was passed in, not a copy, so later changes to that FrtTableInfo
     * show here.
     */
    private FrtTableInfo tableInfo;
    private Integer pId;
    private boolean selected;

    public SelectTableItem() {
    }

    public SelectTableItem(int itemType, int spanSize, Integer id, String name, FrtTableInfo tableInfo, Integer pId) {
        this.itemType = itemType;
        this.spanSize = spanSize;
        this.id = id;
        this.name = name;
        this.tableInfo = tableInfo;
        this.pId = pId;
    }

    /**
     * Returns 0 for rows made with the no-argument constructor until setItemType is called.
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

    public FrtTableInfo getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(FrtTableInfo tableInfo) {
        this.tableInfo = tableInfo;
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
