package com.selrano.paizhuli.net.msg;

/**
 * 发布动态
 */
public class APublishDynamicRes extends BaseRes {

}
