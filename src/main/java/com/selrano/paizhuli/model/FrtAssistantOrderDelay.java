/*
 * Holds one request to extend an order: its id, the assistant (as an id and as a nested object),
 * the member, text fields, the new start and end dates, an application deadline, an amount and a
 * respond string. It stores values only.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 订单延时申请
 */
public class FrtAssistantOrderDelay {

    private Integer id;
    /**
     * assistantId and the nested assistant are set separately, so nothing keeps them consistent.
     */
    private Integer assistantId;
    private FrtOrderAssistant assistant;
    private FrtMember member;
    private String title;
    private String addr;
    private String remarks;
    /**
     * startDate, endDate and applyEndDate are stored without any ordering check.
     */
    private Date startDate;
    private Date endDate;
    private Date applyEndDate;
    /**
     * money is a boxed Double and may be null; unboxing it unchecked throws NullPointerException.
     */
    private Double money;
    /**
     * respond is a raw string whose meaning is left to callers.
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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getApplyEndDate() {
        return applyEndDate;
    }

    public void setApplyEndDate(Date applyEndDate) {
        this.applyEndDate = applyEndDate;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public String getRespond() {
        return respond;
    }

    public void setRespond(String respond) {
        this.respond = respond;
    }
}
