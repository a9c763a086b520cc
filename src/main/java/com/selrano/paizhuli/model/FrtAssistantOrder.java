/*
 * Holds one assistant order: id, a status string, title, address, remarks, three dates, the order
 * amount, the nested assistant and a list of reviews. There is no logic; every field is set
 * through its setter.
 */
package com.selrano.paizhuli.model;

import java.util.Date;
import java.util.List;

/**
 * 助理订单
 */
public class FrtAssistantOrder {

    private Integer id;
    /**
     * status is a raw string; the class does not restrict or interpret its values.
     */
    private String status;
    private String title;
    private String addr;
    private String remarks;
    /**
     * Nothing here checks that startDate comes before endDate, or how either relates to
     * createDate.
     */
    private Date createDate;
    private Date startDate;
    private Date endDate;
    /**
     * orderMoney is a boxed Double that can be null and needs a check before unboxing.
     */
    private Double orderMoney;
    private FrtOrderAssistant assistant;
    /**
     * comment holds a list of reviews and stays null when absent, so check it before iterating; it
     * may also be empty.
     */
    private List<FrtAssistantComment> comment;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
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

    public Double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(Double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public FrtOrderAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(FrtOrderAssistant assistant) {
        this.assistant = assistant;
    }

    public List<FrtAssistantComment> getComment() {
        return comment;
    }

    public void setComment(List<FrtAssistantComment> comment) {
        this.comment = comment;
    }
}
