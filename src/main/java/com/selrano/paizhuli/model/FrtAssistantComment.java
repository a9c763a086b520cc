/*
 * Holds one review of an assistant: the reviewer's nickname and avatar, the comment text, a score
 * and a creation date.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 助理评价
 */
public class FrtAssistantComment {

    private String memberNickName;
    private String avatar;
    private String comment;
    /**
     * score is a boxed Float, unlike the Double scores in the other models, so it can be null and
     * needs a conversion where the two are mixed.
     */
    private Float score;
    /**
     * createDate is a mutable Date that the getter returns directly.
     */
    private Date createDate;

    public String getMemberNickName() {
        return memberNickName;
    }

    public void setMemberNickName(String memberNickName) {
        this.memberNickName = memberNickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
