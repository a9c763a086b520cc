/*
 * Represents one row in a list that mixes several kinds of entry, told apart by the flagType
 * string. Each row holds its ids, text fields, a service time window, a request deadline, a
 * respond string, and optional nested FrtOrderAssistant and FrtMember objects. The class only
 * stores values; it neither checks nor derives any of them.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 需求页列表项（广播需求、预约、延时）
 */
public class BroadcastAppointment {

    private Integer id;
    private Integer appId;
    /**
     * flagType selects which kind of entry the row is; this class does not restrict its values.
     */
    private String flagType;
    private String title;
    private String address;
    private String remarks;
    /**
     * num and cityId are boxed and stay null when absent, so check for null before doing
     * arithmetic with them.
     */
    private Integer num;
    private Integer cityId;
    /**
     * The class never checks that serviceStartDate comes before serviceEndDate, or how either
     * relates to reqEndDate.
     */
    private Date serviceStartDate;
    private Date serviceEndDate;
    private Date reqEndDate;
    /**
     * respond is kept as a raw string; callers decide what each value means.
     */
    private String respond;
    /**
     * assistantId and the nested assistant object are set separately, and nothing keeps them
     * consistent or guarantees that the object is present.
     */
    private Integer assistantId;
    private FrtOrderAssistant assistant;
    /**
     * avatar is a top-level string of its own, separate from any avatar the nested objects may
     * carry.
     */
    private String avatar;
    /**
     * member and orderMember share the type FrtMember; either one may be null depending on the
     * data that filled the row.
     */
    private FrtMember member;
    private FrtMember orderMember;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAppId() {
        return appId;
    }

    public void setAppId(Integer appId) {
        this.appId = appId;
    }

    public String getFlagType() {
        return flagType;
    }

    public void setFlagType(String flagType) {
        this.flagType = flagType;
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

    public Integer getNum() {
        return num;
    }

    public void setNum(Integer num) {
        this.num = num;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public Date getServiceStartDate() {
        return serviceStartDate;
    }

    public void setServiceStartDate(Date serviceStartDate) {
        this.serviceStartDate = serviceStartDate;
    }

    public Date getServiceEndDate() {
        return serviceEndDate;
    }

    public void setServiceEndDate(Date serviceEndDate) {
        this.serviceEndDate = serviceEndDate;
    }

    public Date getReqEndDate() {
        return reqEndDate;
    }

    public void setReqEndDate(Date reqEndDate) {
        this.reqEndDate = reqEndDate;
    }

    public String getRespond() {
        return respond;
    }

    public void setRespond(String respond) {
        this.respond = respond;
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }

    public FrtOrderAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(FrtOrderAssistant assistant) {
        this.assistant = assistant;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public FrtMember getMember() {
        return member;
    }

    public void setMember(FrtMember member) {
        this.member = member;
    }

    public FrtMember getOrderMember() {
        return orderMember;
    }

    public void setOrderMember(FrtMember orderMember) {
        this.orderMember = orderMember;
    }
}
