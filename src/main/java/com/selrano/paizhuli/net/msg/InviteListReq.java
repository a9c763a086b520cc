/*
 * A paged invite list request filtered by userType and qualification, sent under the message code
 * "InviteList". Both filters are free strings, and no allowed values are checked here.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 邀请列表
 */
public class InviteListReq extends BaseReq {
    private String userType;

    private String qualification;

    /**
     * The paging fields are boxed Integers that stay null until set; no bounds are enforced.
     */
    private Integer pageNo;

    private Integer pageSize;

    public InviteListReq() {
        super.setMsgCode("InviteList");
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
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
