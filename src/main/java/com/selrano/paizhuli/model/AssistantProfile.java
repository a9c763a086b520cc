/*
 * Holds an assistant's profile data: identity, display fields, counters, physical details, score
 * and service ids. It implements Serializable, so the whole object can go through Java
 * serialization, and every field type it uses (String, boxed numbers, Date) is serializable too.
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing a field changes it. There is no logic beyond getters and setters.
 */
package com.selrano.paizhuli.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 助理资料
 */
public class AssistantProfile implements Serializable {

    /**
     * Every numeric field is boxed, so a missing value is null rather than 0. Unboxing one without
     * a null check throws NullPointerException.
     */
    private Integer assistantId;
    private String nickname;
    private String avatar;
    /**
     * albums is a single string rather than a list; this class never parses its format.
     */
    private String albums;
    private Integer attentionTimes;
    private Integer rewardTimes;
    /**
     * Date is mutable and the getter returns the stored instance itself, so changing the returned
     * Date also changes this profile.
     */
    private Date birthday;
    private String sex;
    private String degree;
    /**
     * height, weight and score are boxed Doubles; their units and range are not enforced here.
     */
    private Double height;
    private Double weight;
    private Integer workingLife;
    private Double score;
    /**
     * serviceIds is kept as one string; splitting it into separate ids is left to callers.
     */
    private String serviceIds;
    private String remarks;

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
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

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public Integer getAttentionTimes() {
        return attentionTimes;
    }

    public void setAttentionTimes(Integer attentionTimes) {
        this.attentionTimes = attentionTimes;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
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

    public Double getScore() {
        return score;
    }

    public void setScore(Double score) {
        this.score = score;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
