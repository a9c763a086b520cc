/*
 * Request message carrying the member profile fields to change: nickname, sex, avatar, birthday,
 * industry and duties. The constructor sets the message code "MUpdateMemberInfo" through the base
 * class, so every instance is tagged before any field is set. All fields start as null and are
 * filled through the plain setters.
 */
package com.selrano.paizhuli.net.msg;

import java.util.Date;

/**
 * 修改会员信息
 */
public class MUpdateMemberInfoReq extends BaseReq {
    private String nickname;

    private String sex;

    private String avatar;

    /**
     * The only non-string field; the setter stores the Date reference it is given, so later
     * changes to that Date object show up here too.
     */
    private Date birthday;

    private String industry;

    private String duties;

    public MUpdateMemberInfoReq() {
        super.setMsgCode("MUpdateMemberInfo");
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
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

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getDuties() {
        return duties;
    }

    public void setDuties(String duties) {
        this.duties = duties;
    }
}
