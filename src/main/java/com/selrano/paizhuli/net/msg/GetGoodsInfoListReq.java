/*
 * A paged goods query for one business, filtered by goodsType and isShow and tagged with the
 * message code "GetGoodsInfoList" by the constructor.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商品列表
 */
public class GetGoodsInfoListReq extends BaseReq {
    private Integer busiId;

    private String goodsType;

    /**
     * A string rather than a boolean; the accepted values are not defined here, and null simply
     * leaves the filter unset in this object.
     */
    private String isShow;

    /**
     * pageNo and pageSize are boxed and unchecked, so null, zero or negative values pass straight
     * through.
     */
    private Integer pageNo;

    private Integer pageSize;

    public GetGoodsInfoListReq() {
        super.setMsgCode("GetGoodsInfoList");
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(String goodsType) {
        this.goodsType = goodsType;
    }

    public String getIsShow() {
        return isShow;
    }

    public void setIsShow(String isShow) {
        this.isShow = isShow;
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
