/*
 * Response that holds FrtAppointment entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAppointment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的预约列表
 */
public class MAppointmentListRes extends BaseRes {

    /**
     * Empty by default, so a list that was never set reads as empty rather than null.
     */
    private List<FrtAppointment> list = new ArrayList<>();

    public List<FrtAppointment> getList() {
        return list;
    }

    public void setList(List<FrtAppointment> list) {
        this.list = list;
    }

}
