/*
 * Carries one request record as a plain mutable bean: an id, the id of an assistant plus an
 * optional nested FrtOrderAssistant, and several free-text fields. Nothing here validates,
 * defaults or links the fields, so callers fill and read each one on its own.
 */
package com.selrano.paizhuli.model;

/**
 * 助理求租（聊天室）
 */
public class FrtAssistantSendRend {

    private Integer id;
    /**
     * Stored apart from the nested assistant object below; setting one never updates the other, so
     * the two can disagree when only one is set.
     */
    private Integer assistantId;
    /**
     * Stays null until set, even when assistantId already holds a value, so readers need a null
     * check before using it.
     */
    private FrtOrderAssistant assistant;
    private String title;
    private String addr;
    private String remarks;
    /**
     * dateType and showType are kept as raw strings; this class does not limit them to any set of
     * values.
     */
    private String dateType;
    private String showType;
    /**
     * image and video are plain strings with no format check in this class.
     */
    private String image;
    private String video;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }

    public FrtOrderAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(FrtOrderAssistant assistant) {
        this.assistant = assistant;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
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
}
