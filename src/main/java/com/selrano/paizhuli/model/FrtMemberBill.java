/*
 * Records one bill entry as a type string, a linked id, two amounts and a creation time, with no
 * logic.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 会员账单
 */
public class FrtMemberBill {

    private Integer id;
    private String type;
    /**
     * A bare Integer; this class does not say what record it refers to.
     */
    private Integer linkId;
    /**
     * money and gold are separate Doubles, and either may be null; no sign convention is enforced,
     * so a debit and a credit differ only in how callers set them.
     */
    private Double money;
    private Double gold;
    private Date createDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getLinkId() {
        return linkId;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Double getGold() {
        return gold;
    }

    public void setGold(Double gold) {
        this.gold = gold;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
