/*
 * Aggregates one order: ids for the business, table and table booking, the matching nested
 * objects, contact and timing details, and a list of FrtBusiOrderItem lines. It is a plain mutable
 * bean with no logic, so ids and nested objects are set independently and can disagree. The Date
 * fields use java.util.Date, which is mutable; each getter hands out the stored instance itself,
 * so changing a returned Date changes this order.
 */
package com.selrano.paizhuli.model;

import java.util.Date;
import java.util.List;

/**
 * 商家订单（订台、点单）
 */
public class FrtBusiOrder {

    private Integer id;
    /**
     * Kept alongside businessInfo; neither setter updates the other.
     */
    private Integer busiId;
    private String status;
    private FrtBusinessInfo businessInfo;
    /**
     * tableId and tableBookId are separate ids; tableInfo and tableType below are independent
     * nested objects and may be null even when the ids are set.
     */
    private Integer tableId;
    private Integer tableBookId;
    private FrtTableInfo tableInfo;
    /**
     * A table type can also be reached through tableInfo.getTableType(); the two references are
     * not tied together here and may point to different objects.
     */
    private FrtTableType tableType;
    /**
     * bookDay and arrivalTime are separate Date fields; nothing here checks that the arrival falls
     * on the booked day.
     */
    private Date bookDay;
    private String cateringType;
    private String appellation;
    private String contactNumber;
    private Date arrivalTime;
    private String remarks;
    private Date createDate;
    /**
     * No comparison with createDate or the current time is made in this class.
     */
    private Date invalidDate;
    /**
     * Null until set; an order with no items may carry either null or an empty list, so readers
     * should handle both.
     */
    private List<FrtBusiOrderItem> busiOrderItemList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public FrtBusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(FrtBusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public Integer getTableBookId() {
        return tableBookId;
    }

    public void setTableBookId(Integer tableBookId) {
        this.tableBookId = tableBookId;
    }

    public FrtTableInfo getTableInfo() {
        return tableInfo;
    }

    public void setTableInfo(FrtTableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    public FrtTableType getTableType() {
        return tableType;
    }

    public void setTableType(FrtTableType tableType) {
        this.tableType = tableType;
    }

    public Date getBookDay() {
        return bookDay;
    }

    public void setBookDay(Date bookDay) {
        this.bookDay = bookDay;
    }

    public String getCateringType() {
        return cateringType;
    }

    public void setCateringType(String cateringType) {
        this.cateringType = cateringType;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public Date getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(Date arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public List<FrtBusiOrderItem> getBusiOrderItemList() {
        return busiOrderItemList;
    }

    public void setBusiOrderItemList(List<FrtBusiOrderItem> busiOrderItemList) {
        this.busiOrderItemList = busiOrderItemList;
    }
}
