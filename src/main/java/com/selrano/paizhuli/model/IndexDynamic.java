/*
 * Carries one home-feed post: the posting assistant both as an id and as a nested
 * DynamicAssistant, text content, a display-type tag, image and video references and a reward
 * count. It is a plain mutable bean. Nothing here keeps assistantId consistent with the nested
 * assistant, so a caller that sets one must set the other itself.
 */
package com.selrano.paizhuli.model;

/**
 * 首页动态
 */
public class IndexDynamic {

    private Integer id;
    private Integer assistantId;
    private DynamicAssistant assistant;
    private String content;
    /**
     * A free string that is never checked here, so whoever reads it decides whether image or video
     * applies.
     */
    private String showType;
    private String image;
    private String video;
    /**
     * A boxed Integer, so it is null rather than 0 when absent and must be checked before
     * unboxing.
     */
    private Integer rewardTimes;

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

    public DynamicAssistant getAssistant() {
        return assistant;
    }

    public void setAssistant(DynamicAssistant assistant) {
        this.assistant = assistant;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }
}
