/*
 * Search request for assistants in a city: a keyword, a sort key, a service id string, sex, and
 * from/to ranges for age, height and weight, plus a longitude, a latitude and paging. The
 * constructor sets the "MQueryAssistant" code; every filter is a boxed value or String, so any the
 * caller leaves unset stays null.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 查询助理
 */
public class MQueryAssistantReq extends BaseReq {
    private Integer cityId;

    private String key;

    /**
     * orderBy is a free String; the sort keys it accepts are not defined in this class.
     */
    private String orderBy;

    /**
     * queryServiceIds is a single String even though it names several ids; its format is not fixed
     * here.
     */
    private String queryServiceIds;

    private String sex;

    /**
     * Each range is a separate from/to pair; this class does not check that from is at most to, so
     * a reversed pair such as ageFrom 30, ageTo 20 is sent as is.
     */
    private Integer ageFrom;

    private Integer ageTo;

    /**
     * Height and weight bounds are Double, so fractional limits pass through, while age bounds are
     * Integer.
     */
    private Double heightFrom;

    private Double heightTo;

    private Double weightFrom;

    private Double weightTo;

    /**
     * Longitude and latitude are plain Doubles with no range check here.
     */
    private Double longitude;

    private Double latitude;

    private Integer pageNo;

    private Integer pageSize;

    public MQueryAssistantReq() {
        super.setMsgCode("MQueryAssistant");
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getQueryServiceIds() {
        return queryServiceIds;
    }

    public void setQueryServiceIds(String queryServiceIds) {
        this.queryServiceIds = queryServiceIds;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public void setAgeFrom(Integer ageFrom) {
        this.ageFrom = ageFrom;
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public void setAgeTo(Integer ageTo) {
        this.ageTo = ageTo;
    }

    public Double getHeightFrom() {
        return heightFrom;
    }

    public void setHeightFrom(Double heightFrom) {
        this.heightFrom = heightFrom;
    }

    public Double getHeightTo() {
        return heightTo;
    }

    public void setHeightTo(Double heightTo) {
        this.heightTo = heightTo;
    }

    public Double getWeightFrom() {
        return weightFrom;
    }

    public void setWeightFrom(Double weightFrom) {
        this.weightFrom = weightFrom;
    }

    public Double getWeightTo() {
        return weightTo;
    }

    public void setWeightTo(Double weightTo) {
        this.weightTo = weightTo;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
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
