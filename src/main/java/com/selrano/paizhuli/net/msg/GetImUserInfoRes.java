/*
 * A response giving a chat user's id, display name and photo reference, all as strings, on top of
 * the retCode and retMsg from BaseRes.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 融云聊天用户信息
 */
public class GetImUserInfoRes extends BaseRes {
    /**
     * A String, while member ids elsewhere are Integers, so matching the two needs a conversion.
     */
    private String userId;

    private String userName;

    private String photo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
