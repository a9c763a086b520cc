/*
 * Holds one assistant entry in a list: id, display and body details, remarks, service ids, an
 * albums string plus a parsed coverAlbum object, counts, and a distance. It stores values only.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 助理列表项
 */
public class FrtAssistant {

    private Integer id;
    private String nickname;
    private String avatar;
    /**
     * Only the birthday is stored, so any age has to be computed from it by the caller.
     */
    private Date birthday;
    /**
     * height, weight, workingLife, attentionNum, rewardNum and distance are boxed and may be null;
     * unboxing one without a check throws.
     */
    private Double height;
    private Double weight;
    private Integer workingLife;
    private String remarks;
    /**
     * serviceIds is one string that callers have to split themselves.
     */
    private String serviceIds;
    /**
     * albums stays a raw string while coverAlbum is a nested AssistantAlbum, and nothing here
     * keeps the two in step.
     */
    private String albums;
    private AssistantAlbum coverAlbum;
    /**
     * These counters are named attentionNum and rewardNum, not the attentionTimes and rewardTimes
     * used elsewhere, so name-based mapping fills them only from keys that carry these exact
     * names.
     */
    private Integer attentionNum;
    private Integer rewardNum;
    /**
     * distance is stored as given; its unit is not fixed here.
     */
    private Double distance;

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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }

    public String getAlbums() {
        return albums;
    }

    public void setAlbums(String albums) {
        this.albums = albums;
    }

    public AssistantAlbum getCoverAlbum() {
        return coverAlbum;
    }

    public void setCoverAlbum(AssistantAlbum coverAlbum) {
        this.coverAlbum = coverAlbum;
    }

    public Integer getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(Integer attentionNum) {
        this.attentionNum = attentionNum;
    }

    public Integer getRewardNum() {
        return rewardNum;
    }

    public void setRewardNum(Integer rewardNum) {
        this.rewardNum = rewardNum;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }
}
