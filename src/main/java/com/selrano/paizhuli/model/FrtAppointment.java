/*
 * Holds one appointment: its id, the assistant (both as an id and as a nested object), the member,
 * text fields, a service window, an application deadline, a price and a respond string. It only
 * stores values.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 会员的预约
 */
public class FrtAppointment {

    private Integer id;
    /**
     * assistantId and assistant are set independently, so either can be present without the other.
     */
    private Integer assistantId;
    private FrtOrderAssistant assistant;
    private FrtMember member;
    private String title;
    /**
     * When values are mapped reflectively by field name, "adress" is the key that gets matched, so
     * renaming the field changes which input value lands here.
     */
    private String adress;
    private String remarks;
    /**
     * The three dates are stored without any ordering check between start, end and applyEndDate.
     */
    private Date serviceStartDate;
    private Date serviceEndDate;
    private Date applyEndDate;
    /**
     * applyPrice is a boxed Double; null means no price was given and has to be handled before
     * unboxing.
     */
    private Double applyPrice;
    /**
     * respond is a raw string whose values are interpreted by callers.
     */
    private String respond;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public FrtMember getMember() {
        return member;
    }

    public void setMember(FrtMember member) {
        this.member = member;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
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

    public Date getApplyEndDate() {
        return applyEndDate;
    }

    public void setApplyEndDate(Date applyEndDate) {
        this.applyEndDate = applyEndDate;
    }

    public Double getApplyPrice() {
        return applyPrice;
    }

    public void setApplyPrice(Double applyPrice) {
        this.applyPrice = applyPrice;
    }

    public String getRespond() {
        return respond;
    }

    public void setRespond(String respond) {
        this.respond = respond;
    }
}
