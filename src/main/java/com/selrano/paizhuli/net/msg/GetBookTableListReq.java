/*
 * Request for FrtTableInfo booking records filtered by business, day and status. The constructor
 * sets the message code "GetBookTableList" before any field is filled.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 预定记录列表
 */
public class GetBookTableListReq extends BaseReq {
    /**
     * Business whose records are wanted; null until setBusiId is called.
     */
    private Integer busiId;

    /**
     * Kept as a plain string and sent as set; no format is checked here.
     */
    private String bookDay;

    private String bookStatus;

    public GetBookTableListReq(){
        super.setMsgCode("GetBookTableList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getBookDay() {
        return bookDay;
    }

    public void setBookDay(String bookDay) {
        this.bookDay = bookDay;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }
}
