/*
 * Member bill response holding a list of FrtMemberBill entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtMemberBill;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员账单
 */
public class MemberBillRes extends BaseRes {
    /**
     * Starts as an empty list, so getList returns null only after setList is given null.
     */
    private List<FrtMemberBill> list = new ArrayList<>();

    public List<FrtMemberBill> getList() {
        return list;
    }

    public void setList(List<FrtMemberBill> list) {
        this.list = list;
    }
}
