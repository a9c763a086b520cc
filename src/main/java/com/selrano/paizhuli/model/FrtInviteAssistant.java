/*
 * Holds one invited person's nickname, mobile, avatar, qualification and creation time as nullable
 * fields with no validation.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 邀请的助理
 */
public class FrtInviteAssistant {

    private String nickname;
    private String mobile;
    private String avatar;
    /**
     * A free-form string; no set of allowed values is enforced here.
     */
    private String qualification;
    /**
     * The Date getter returns the stored instance, so callers that modify it alter this record.
     */
    private Date createDate;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
