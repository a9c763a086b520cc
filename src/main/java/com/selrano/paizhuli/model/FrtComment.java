/*
 * Carries one review as a nickname, avatar, text, score and creation time, all nullable and none
 * validated.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 商家评价
 */
public class FrtComment {

    private String commentNickname;
    private String commentAvatar;
    private String comment;
    /**
     * Boxed Float with no range check; a null score is possible when the field was never set.
     */
    private Float score;
    /**
     * java.util.Date is mutable and the getter returns the stored instance, so changing it changes
     * this object.
     */
    private Date createDate;

    public String getCommentNickname() {
        return commentNickname;
    }

    public void setCommentNickname(String commentNickname) {
        this.commentNickname = commentNickname;
    }

    public String getCommentAvatar() {
        return commentAvatar;
    }

    public void setCommentAvatar(String commentAvatar) {
        this.commentAvatar = commentAvatar;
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
