/*
 * Response returning a faceId string for face login, null until setFaceId is called.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 刷脸登录标识
 */
public class MGetFaceIdRes extends BaseRes {
    private String faceId;

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }
}
