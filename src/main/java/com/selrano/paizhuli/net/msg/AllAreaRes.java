/*
 * Response that holds the list of ServiceArea entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.ServiceArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务区域列表
 */
public class AllAreaRes extends BaseRes {

    /**
     * Starts as an empty list, so getList returns non-null unless setList is given null.
     */
    private List<ServiceArea> list = new ArrayList<>();

    public List<ServiceArea> getList() {
        return list;
    }

    public void setList(List<ServiceArea> list) {
        this.list = list;
    }
}
