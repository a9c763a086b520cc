/*
 * Response that holds FrtTableType entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtTableType;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取桌台类型
 */
public class GetTableTypeRes extends BaseRes {

    /**
     * Empty by default, so a list that was never set reads as empty rather than null.
     */
    private List<FrtTableType> list = new ArrayList<>();

    public List<FrtTableType> getList() {
        return list;
    }

    public void setList(List<FrtTableType> list) {
        this.list = list;
    }

}
