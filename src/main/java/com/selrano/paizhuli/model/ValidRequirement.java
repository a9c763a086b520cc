/*
 * A currently open requirement broadcast: id, city id, title, address, remarks, num and three
 * dates. The dates are mutable java.util.Date objects, and the getters return them as stored, so a
 * caller that changes one also changes this record.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 有效的需求（广播）
 */
public class ValidRequirement {

    private Integer id;
    private Integer cityId;
    private String title;
    private String addr;
    private String remarks;
    /**
     * A boxed Integer: null when absent, and no range check is made here, so zero or negative
     * values pass through.
     */
    private Integer num;
    private Date startDate;
    private Date endDate;
    /**
     * Kept apart from startDate and endDate; nothing here checks any order among the three dates.
     */
    private Date reqEndDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getReqEndDate() {
        return reqEndDate;
    }

    public void setReqEndDate(Date reqEndDate) {
        this.reqEndDate = reqEndDate;
    }
}
