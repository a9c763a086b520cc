/*
 * A feedback request carrying a type, text content, a member id and images, tagged with the
 * message code "Feedback" by the constructor.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 意见反馈
 */
public class FeedbackReq extends BaseReq {
    private String type;

    private String content;

    private Integer memberId;

    /**
     * One string holds all the images; how several are joined into it is left to the caller, and
     * nothing here splits or checks it.
     */
    private String images;

    public FeedbackReq() {
        super.setMsgCode("Feedback");
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getMemberId() {
        return memberId;
    }

    public void setMemberId(Integer memberId) {
        this.memberId = memberId;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
