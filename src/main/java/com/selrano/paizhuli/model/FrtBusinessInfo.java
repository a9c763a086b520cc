/*
 * Holds one business's profile as a mutable bean, including a rating, a position and a list of
 * FrtBusiExpand display resources. No field is validated or derived from another.
 */
package com.selrano.paizhuli.model;

import java.util.List;

/**
 * 商家信息
 */
public class FrtBusinessInfo {

    private Integer id;
    private String name;
    private String busiType;
    private String cover;
    /**
     * A boxed Float, so it may be null; it is stored exactly as set, with no range check.
     */
    private Float level;
    private String address;
    private String phone;
    /**
     * Latitude and longitude are kept as strings, so any distance math must parse them first, and
     * a null or non-numeric value fails at that parse, not here.
     */
    private String latitude;
    private String longitude;
    private String intro;
    /**
     * A plain string; this class does not interpret its contents.
     */
    private String seatingPlan;
    /**
     * The list is stored by reference and returned as is; it is null until set.
     */
    private List<FrtBusiExpand> busiExpandList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBusiType() {
        return busiType;
    }

    public void setBusiType(String busiType) {
        this.busiType = busiType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Float getLevel() {
        return level;
    }

    public void setLevel(Float level) {
        this.level = level;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSeatingPlan() {
        return seatingPlan;
    }

    public void setSeatingPlan(String seatingPlan) {
        this.seatingPlan = seatingPlan;
    }

    public List<FrtBusiExpand> getBusiExpandList() {
        return busiExpandList;
    }

    public void setBusiExpandList(List<FrtBusiExpand> busiExpandList) {
        this.busiExpandList = busiExpandList;
    }
}
