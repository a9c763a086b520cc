/*
 * Request for FrtTableInfo booking rows filtered by business, day, status and cateringType, under
 * the message code "GetHtBookTableList".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家包间预定
 */
public class GetHtBookTableListReq extends BaseReq {
    /**
     * The code is set before any setter runs, so every instance carries it even when no filter is
     * filled in.
     */
    public GetHtBookTableListReq() {
        super.setMsgCode("GetHtBookTableList");
    }

    private Integer busiId;

    private String bookDay;

    private String bookStatus;

    /**
     * Filter that GetBookTableListReq lacks; it is null when not set, like the other fields.
     */
    private String cateringType;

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

    public String getCateringType() {
        return cateringType;
    }

    public void setCateringType(String cateringType) {
        this.cateringType = cateringType;
    }
}
