/*
 * Holds one day in a date picker: its position index, the Date, a preformatted day string, and the
 * weekday as both a number and a string. It stores values only.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 日期选择中的一天
 */
public class DayItemBean {

    /**
     * index is a primitive that defaults to 0, so an unset index looks the same as the first
     * position.
     */
    private int index;
    /**
     * The getter hands back the stored mutable Date itself.
     */
    private Date date;
    private String dayStr;
    /**
     * week and weekStr are stored separately from date; nothing here derives them, so the caller
     * has to fill all three consistently.
     */
    private int week;
    private String weekStr;

    public DayItemBean() {
    }

    public DayItemBean(int index, Date date, String dayStr, int week, String weekStr) {
        this.index = index;
        this.date = date;
        this.dayStr = dayStr;
        this.week = week;
        this.weekStr = weekStr;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDayStr() {
        return dayStr;
    }

    public void setDayStr(String dayStr) {
        this.dayStr = dayStr;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public void setWeekStr(String weekStr) {
        this.weekStr = weekStr;
    }
}
