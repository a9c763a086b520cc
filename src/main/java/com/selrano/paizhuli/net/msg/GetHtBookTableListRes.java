/*
 * Response that holds FrtTableInfo booking rows.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtTableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家包间预定
 */
public class GetHtBookTableListRes extends BaseRes {

    /**
     * Empty by default, so a list that was never set reads as empty rather than null.
     */
    private List<FrtTableInfo> list = new ArrayList<>();

    public List<FrtTableInfo> getList() {
        return list;
    }

    public void setList(List<FrtTableInfo> list) {
        this.list = list;
    }

}
