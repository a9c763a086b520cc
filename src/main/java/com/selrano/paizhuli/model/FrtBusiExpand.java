/*
 * Describes one display resource as five String fields. fileType is a free-form string, and this
 * class does not enforce which of image, video or url is filled for a given type.
 */
package com.selrano.paizhuli.model;

/**
 * 商家展示资源（图片、视频、网页）
 */
public class FrtBusiExpand {

    /**
     * Only a string; the choice among the image, video and url fields for a given value is left to
     * callers.
     */
    private String fileType;
    private String image;
    private String video;
    private String url;
    private String resDesc;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResDesc() {
        return resDesc;
    }

    public void setResDesc(String resDesc) {
        this.resDesc = resDesc;
    }
}
