/*
 * Request for one page of home-page dynamic entries for a city; the constructor sets the
 * "MIndexDynamic" code and the caller sets cityId and paging.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 首页动态列表
 */
public class MIndexDynamicReq extends BaseReq {
    /**
     * Boxed, so a request without a city carries null here.
     */
    private Integer cityId;

    private Integer pageNo;

    private Integer pageSize;

    public MIndexDynamicReq() {
        super.setMsgCode("MIndexDynamic");
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getPageNo() {
        return pageNo;
    }

    public void setPageNo(Integer pageNo) {
        this.pageNo = pageNo;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }
}
