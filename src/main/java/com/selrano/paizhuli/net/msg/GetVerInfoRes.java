/*
 * A response describing the newest version: verCode, verName and a url. verCode is a String, so
 * comparing it with a numeric installed version code needs parsing first.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 最新版本信息
 */
public class GetVerInfoRes extends BaseRes {
    private String verCode;

    private String verName;

    private String url;

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
