/*
 * Response with one page of FrtAssistantOrder records and the total page count, extending BaseRes
 * with no logic of its own.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理订单列表
 */
public class MAssistantOrdersRes extends BaseRes {
    /**
     * Initialized empty so an unfilled response still returns a non-null list, unless setList is
     * given null.
     */
    private List<FrtAssistantOrder> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtAssistantOrder> getList() {
        return list;
    }

    public void setList(List<FrtAssistantOrder> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
