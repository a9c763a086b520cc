/*
 * Requests advert banners for a city and client type. The constructor stamps the message code
 * "Advert", so every instance carries it.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 广告轮播图
 */
public class AdvertReq extends BaseReq {
    private Integer cityId;

    private String clientType;

    public AdvertReq() {
        super.setMsgCode("Advert");
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }
}
