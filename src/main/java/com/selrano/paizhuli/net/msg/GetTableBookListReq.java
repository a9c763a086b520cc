/*
 * Request for FrtTableInfo rows filtered by business, day and table type. The constructor sets the
 * message code "GetTableBookList".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 预约预定列表
 */
public class GetTableBookListReq extends BaseReq {

    private Integer busiId;

    private String bookDay;

    /**
     * Integer id, while bookDay is a free string; all three filters stay null until set.
     */
    private Integer typeId;

    public GetTableBookListReq(){
        super.setMsgCode("GetTableBookList");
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

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }
}
