/*
 * Describes an assistant who answered a requirement: id, nickname, avatar, birthday, height,
 * weight, working life, offered service ids and price. Every field is a boxed or reference type,
 * so any of them may be null when the source omits it.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 响应需求的助理
 */
public class RequirementAssistant {

    private Integer id;
    private String nickname;
    private String avatar;
    /**
     * Stored as a Date, not as an age, so any age that is shown must be computed from it by the
     * caller.
     */
    private Date birthday;
    /**
     * Units are not fixed by this class; height and weight pass through as given.
     */
    private Double height;
    private Double weight;
    private Integer workingLife;
    /**
     * One string rather than a list; its separator format is not parsed here, so whoever splits it
     * must know that format.
     */
    private String serviceIds;
    private Double price;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getWorkingLife() {
        return workingLife;
    }

    public void setWorkingLife(Integer workingLife) {
        this.workingLife = workingLife;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
