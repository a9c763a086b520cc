/*
 * Request that carries a business booking selection (table, day, business, booked goods, type,
 * arrival time and remarks) under the message code "MBusiCartHint". Every field is set through its
 * own setter, and toString prints them all, which helps when tracing what was sent.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 提示购物车中的商家服务
 */
public class MBusiCartHintReq extends BaseReq {

    /**
     * None of these fields has a default, so each stays null until its setter is called.
     */
    private Integer tableId;

    private String bookDay;

    private Integer busiId;

    /**
     * Kept as a single string; any structure inside it is not parsed here.
     */
    private String bookGoods;

    private String type;

    private String arrivalTime;  //到店时间

    private String remarks;   //特别备注

    public MBusiCartHintReq() {
        super.setMsgCode("MBusiCartHint");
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

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getBookGoods() {
        return bookGoods;
    }

    public void setBookGoods(String bookGoods) {
        this.bookGoods = bookGoods;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Lists every field, with string fields in single quotes; nulls print as text, so tableId 3
     * with no bookDay gives "tableId=3, bookDay='null'".
     */
    @Override
    public String toString() {
        return "MBusiCartHintReq{" +
                "tableId=" + tableId +
                ", bookDay='" + bookDay + '\'' +
                ", busiId=" + busiId +
                ", bookGoods='" + bookGoods + '\'' +
                ", type='" + type + '\'' +
                ", arrivalTime='" + arrivalTime + '\'' +
                ", remarks='" + remarks + '\'' +
                '}';
    }
}
