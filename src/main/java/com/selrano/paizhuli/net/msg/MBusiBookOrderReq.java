/*
 * Request that places a table booking at a business: it names the business and table, the booking
 * day, a type, an arrival time, free-text remarks and the goods to book. The constructor sets the
 * "MBusiBookOrder" code, and every field is filled through its setter.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订台下单
 */
public class MBusiBookOrderReq extends BaseReq {
    private Integer busiId;

    private Integer tableId;

    /**
     * Dates and times travel as plain strings; this class does not parse or validate their format.
     */
    private String bookDay;

    private String type;

    private String arrivalTime;

    private String remarks;

    /**
     * bookGoods is one String; any structure inside it is left to the sender and the handler.
     */
    private String bookGoods;

    public MBusiBookOrderReq() {
        super.setMsgCode("MBusiBookOrder");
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

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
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
