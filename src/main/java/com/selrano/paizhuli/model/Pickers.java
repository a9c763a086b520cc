/*
 * One entry of a scrolling picker: the text shown and an id string paired with it. The
 * two-argument constructor sets both fields; the no-argument constructor leaves both null.
 */
package com.selrano.paizhuli.model;

/**
 * 滚动选择器的一项
 */
public class Pickers {

    private String showContent;
    private String showId;

    public Pickers() {
    }

    public Pickers(String showContent, String showId) {
        this.showContent = showContent;
        this.showId = showId;
    }

    public String getShowContent() {
        return showContent;
    }

    public void setShowContent(String showContent) {
        this.showContent = showContent;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }
}
