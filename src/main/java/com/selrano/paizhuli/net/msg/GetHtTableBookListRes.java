/*
 * Response that holds FrtTableInfo rows.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtTableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约预定列表
 */
public class GetHtTableBookListRes extends BaseRes {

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
