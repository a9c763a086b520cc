/*
 * Response that holds the list of AllService entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.AllService;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务类型列表
 */
public class AllServiceRes extends BaseRes {
    /**
     * Starts as an empty list, so getList returns non-null unless setList is given null.
     */
    private List<AllService> list = new ArrayList<>();

    public List<AllService> getList() {
        return list;
    }

    public void setList(List<AllService> list) {
        this.list = list;
    }

}
