/*
 * Holds one advertisement: a type, a title, an image, remarks, and two link targets (linkId and
 * linkUrl). It stores values only.
 */
package com.selrano.paizhuli.model;

/**
 * 首页广告
 */
public class FrtAdvert {

    /**
     * type is a raw string; nothing in this class chooses between linkId and linkUrl based on it.
     */
    private String type;
    private String title;
    private String image;
    private String remarks;
    /**
     * linkId is a String, unlike the Integer ids used in the other models.
     */
    private String linkId;
    private String linkUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }
}
