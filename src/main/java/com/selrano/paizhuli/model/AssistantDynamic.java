/*
 * Holds one post by an assistant, keyed by id and linked to its author through assistantId. It
 * carries text content, an image, a video, a showType string and a rewardTimes count, with
 * accessors only.
 */
package com.selrano.paizhuli.model;

/**
 * 助理个人动态
 */
public class AssistantDynamic {

    /**
     * id, assistantId and rewardTimes are boxed, so they stay null when the source data leaves
     * them out. Unboxing a null value throws NullPointerException.
     */
    private Integer id;
    private Integer assistantId;
    private String content;
    private String image;
    private Integer rewardTimes;
    /**
     * showType is kept as a raw string; callers decide what each value means.
     */
    private String showType;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getRewardTimes() {
        return rewardTimes;
    }

    public void setRewardTimes(Integer rewardTimes) {
        this.rewardTimes = rewardTimes;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
