/*
 * Request that publishes a broadcast requirement: location as cityId and proviceId, a start and
 * end date, an hour length, sex, an apply type, services, a title, an address and remarks. The
 * constructor sets the "MSendRequirement" code, and all fields pass through unchecked setters.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 发布广播需求
 */
public class MSendRequirementReq extends BaseReq {
    private Integer cityId;

    private Integer proviceId;

    /**
     * startDate and endDate are plain strings; nothing here parses them or checks that start comes
     * before end.
     */
    private String startDate;

    private String endDate;

    /**
     * hourLength is an Integer independent of the dates; this class does not derive it from them
     * or check that they agree.
     */
    private Integer hourLength;

    private String sex;

    private String applyType;

    /**
     * services is one String; its inner format is not set in this class.
     */
    private String services;

    private String title;

    private String address;

    private String remarks;

    public MSendRequirementReq() {
        super.setMsgCode("MSendRequirement");
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getProviceId() {
        return proviceId;
    }

    public void setProviceId(Integer proviceId) {
        this.proviceId = proviceId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getHourLength() {
        return hourLength;
    }

    public void setHourLength(Integer hourLength) {
        this.hourLength = hourLength;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getServices() {
        return services;
    }

    public void setServices(String services) {
        this.services = services;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
