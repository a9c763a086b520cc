/*
 * A reply carrying a list of order refunds plus its own status code and message. Its toString
 * prints all three.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.OrderRefundList;

import java.util.ArrayList;
import java.util.List;

public class SGetOrderRefundListRes extends BaseRes{
    /**
     * These fields shadow the status kept by BaseRes. The overrides below read and write only
     * these fields.
     */
    private Integer retCode;
    private String retMsg;
    /**
     * Package-private and initialised empty, so getList is non-null until setList runs.
     */
    List<OrderRefundList> list = new ArrayList<>();

    @Override
    public Integer getRetCode() {
        return retCode;
    }

    @Override
    public void setRetCode(Integer retCode) {
        this.retCode = retCode;
    }

    @Override
    public String getRetMsg() {
        return retMsg;
    }

    @Override
    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public List<OrderRefundList> getList() {
        return list;
    }

    public void setList(List<OrderRefundList> list) {
        this.list = list;
    }

    /**
     * Prints retCode and retMsg from this class's fields, and the list through each element's
     * toString.
     */
    @Override
    public String toString() {
        return "SGetOrderRefundListRes{" +
                "retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", list=" + list +
                '}';
    }
}
