/*
 * One working-time rule for an assistant: a type code, a serialNumber and an hours string, all
 * held as text. Which serialNumber and hours formats go with each type is not parsed or checked
 * here.
 */
package com.selrano.paizhuli.model;

/**
 * 助理工作时间（类型：1 每周，3 固定日期，4 排休）
 */
public class Workhours {

    private String type;
    private String serialNumber;
    private String hours;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }
}
