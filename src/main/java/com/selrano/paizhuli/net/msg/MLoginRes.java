/*
 * Login response that returns the member record as FrtMember and a token string; both stay null
 * until their setters run.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtMember;

/**
 * 会员登录
 */
public class MLoginRes extends BaseRes {
    private FrtMember member;

    private String token;

    public FrtMember getMember() {
        return member;
    }

    public void setMember(FrtMember member) {
        this.member = member;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
