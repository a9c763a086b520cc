/*
 * Request with no parameters whose constructor sets the message code "MAppointmentList".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 我的预约列表
 */
public class MAppointmentListReq extends BaseReq {
    public MAppointmentListReq() {
        super.setMsgCode("MAppointmentList");
    }
}
