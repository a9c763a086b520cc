package com.selrano.paizhuli.net.msg;

/**
 * 用户注册
 */
public class ARegistRes extends BaseRes {

}
