/*
 * Holds one album entry: a fileType string together with image, url and video strings. It has
 * accessors only.
 */
package com.selrano.paizhuli.model;

/**
 * 助理相册（图片或视频）
 */
public class AssistantAlbum {

    /**
     * fileType is a free-form string; nothing here decides which of image, url or video is filled
     * for a given type.
     */
    private String fileType;
    private String image;
    private String url;
    private String video;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
