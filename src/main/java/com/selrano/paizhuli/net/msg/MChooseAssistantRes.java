package com.selrano.paizhuli.net.msg;

/*
 * 选择管家
 */
public class MChooseAssistantRes extends BaseRes{

}
