package com.selrano.paizhuli.net.msg;

/**
 * 登出
 */
public class MLogoutRes extends BaseRes{

}
