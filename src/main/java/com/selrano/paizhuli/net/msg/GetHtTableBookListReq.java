/*
 * Request for FrtTableInfo rows filtered by business, day, table type and cateringType, under the
 * message code "GetHtTableBookList".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 预约预定列表
 */
public class GetHtTableBookListReq extends BaseReq {

    private Integer busiId;

    private String bookDay;

    /**
     * Integer id, unlike bookDay and cateringType, which are free strings; every filter stays null
     * until its setter is called.
     */
    private Integer typeId;

    /**
     * Filter that GetTableBookListReq lacks.
     */
    private String cateringType;

    public GetHtTableBookListReq(){
        super.setMsgCode("GetHtTableBookList");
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

    public String getCateringType() {
        return cateringType;
    }

    public void setCateringType(String cateringType) {
        this.cateringType = cateringType;
    }
}
