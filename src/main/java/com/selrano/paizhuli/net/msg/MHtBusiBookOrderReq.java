/*
 * Request for a table booking that, beside the fields of MBusiBookOrderReq, carries a contact
 * appellation and number and a catering type; it uses its own "MHtBusiBookOrder" code. The class
 * has no link to MBusiBookOrderReq: both extend BaseReq separately, so a field added to one is not
 * seen in the other.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 订台下单（附联系人与餐饮类型）
 */
public class MHtBusiBookOrderReq extends BaseReq {
    private Integer busiId;

    private Integer tableId;

    /**
     * bookDay and arrivalTime are plain strings with no format check here.
     */
    private String bookDay;

    private String type;

    private String appellation;

    /**
     * contactNumber is a String, so leading zeros and symbols are kept exactly as sent.
     */
    private String contactNumber;

    private String arrivalTime;

    private String cateringType;

    private String remarks;

    /**
     * bookGoods is one String; any structure inside it is agreed between sender and handler, not
     * here.
     */
    private String bookGoods;

    public MHtBusiBookOrderReq() {
        super.setMsgCode("MHtBusiBookOrder");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }

    public String getBookDay() {
        return bookDay;
    }

    public void setBookDay(String bookDay) {
        this.bookDay = bookDay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getCateringType() {
        return cateringType;
    }

    public void setCateringType(String cateringType) {
        this.cateringType = cateringType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getBookGoods() {
        return bookGoods;
    }

    public void setBookGoods(String bookGoods) {
        this.bookGoods = bookGoods;
    }
}
