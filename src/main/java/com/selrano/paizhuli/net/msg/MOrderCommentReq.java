/*
 * Request that rates an assistant order with one integer score and a text comment; the constructor
 * sets the "MOrderComment" code.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理订单评价
 */
public class MOrderCommentReq extends BaseReq {
    private Integer orderId;

    private String comment;

    /**
     * A single Integer score, with no range check in this class.
     */
    private Integer score;

    public MOrderCommentReq() {
        super.setMsgCode("MOrderComment");
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }
}
