/*
 * One hour cell in a date and time picker, tied to the DayItemBean it belongs to. The two-argument
 * constructor fixes itemType to 1 and builds a display label from the hour. status and selected
 * are plain ints that start at 0 and are set afterward.
 */
package com.selrano.paizhuli.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 日期选择中的一个钟点（itemType 1）
 */
public class TimeItemBean implements MultiItemEntity {

    private int itemType;
    private DayItemBean dayItemBean;
    private int hour;
    private String hourStr;
    private int status;
    /**
     * An int rather than a boolean, so more than two states can be stored; the values are not
     * interpreted here.
     */
    private int selected;

    public TimeItemBean() {
    }

    public TimeItemBean(int hour, DayItemBean dayItemBean) {
        this.itemType = 1;
        this.hour = hour;
        this.dayItemBean = dayItemBean;
        // Pads single-digit hours with a leading zero: hour 9 gives "09:00" and hour 14 gives
        // "14:00". A later call to setHour does not refresh this label.
        this.hourStr = (hour < 10 ? "0" : "") + hour + ":00";
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public DayItemBean getDayItemBean() {
        return dayItemBean;
    }

    public void setDayItemBean(DayItemBean dayItemBean) {
        this.dayItemBean = dayItemBean;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public String getHourStr() {
        return hourStr;
    }

    public void setHourStr(String hourStr) {
        this.hourStr = hourStr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
