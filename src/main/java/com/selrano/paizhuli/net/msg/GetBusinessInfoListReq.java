/*
 * A paged request for the businesses in one city: cityId plus pageNo and pageSize, sent under the
 * message code "GetBusinessInfoList". The paging values are boxed and unchecked, so null or zero
 * pass through.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家列表
 */
public class GetBusinessInfoListReq extends BaseReq {
    private Integer cityId;

    private Integer pageNo;

    private Integer pageSize;

    public GetBusinessInfoListReq() {
        super.setMsgCode("GetBusinessInfoList");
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
