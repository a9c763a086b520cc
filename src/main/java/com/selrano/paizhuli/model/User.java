/*
 * The logged-in member: all FrtMember profile fields plus the session token string.
 */
package com.selrano.paizhuli.model;

/**
 * 当前登录会员：会员资料加登录令牌
 */
public class User extends FrtMember {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
