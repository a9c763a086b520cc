/*
 * Same shape as FrtInviteAssistant without the qualification field: nickname, mobile, avatar and
 * creation time, all nullable and unchecked.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 邀请的会员
 */
public class FrtInviteMember {

    private String nickname;
    private String mobile;
    private String avatar;
    /**
     * A mutable Date, returned by reference from the getter.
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
