/*
 * Holds one address search result: a display title and snippet, a center flag, and a
 * latitude/longitude pair. There is no logic; values come from the full constructor or the
 * setters.
 */
package com.selrano.paizhuli.model;

/**
 * 地址搜索结果（地图选点或 POI）
 */
public class AddressSearchTextEntity {

    private String title;
    private String snippet;
    /**
     * A primitive, so it is false unless it is set.
     */
    private boolean center;
    /**
     * latitude and longitude are primitives that default to 0.0, so an unset point cannot be told
     * apart from the coordinate 0,0.
     */
    private double latitude;
    private double longitude;

    public AddressSearchTextEntity() {
    }

    public AddressSearchTextEntity(String title, String snippet, boolean center, double latitude, double longitude) {
        this.title = title;
        this.snippet = snippet;
        this.center = center;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
