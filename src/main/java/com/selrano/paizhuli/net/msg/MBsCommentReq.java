/*
 * Request that submits a rating for a business order: it carries the business id, a linked record
 * id with its type, three separate integer scores and a text comment. The constructor sets the
 * "MBsComment" code, and all values pass through the setters unchecked.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 商家订单评价
 */
public class MBsCommentReq extends BaseReq {
    private Integer linkId;

    private String type;

    private Integer busiId;

    /**
     * The three scores are independent Integer fields; no range or sum is enforced here, and any
     * left unset stays null.
     */
    private Integer score;

    private Integer score2;

    private Integer score3;

    private String comment;

    public MBsCommentReq() {
        super.setMsgCode("MBsComment");
    }

    public Integer getLinkId() {
        return linkId;
    }

    public void setLinkId(Integer linkId) {
        this.linkId = linkId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getScore2() {
        return score2;
    }

    public void setScore2(Integer score2) {
        this.score2 = score2;
    }

    public Integer getScore3() {
        return score3;
    }

    public void setScore3(Integer score3) {
        this.score3 = score3;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
