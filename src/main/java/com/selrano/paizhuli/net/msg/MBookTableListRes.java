/*
 * Response holding one page of FrtBusiOrder records for the booking list plus the total page
 * count, built on BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusiOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订台列表
 */
public class MBookTableListRes extends BaseRes {
    /**
     * Empty by default, so getList is non-null unless setList stores null.
     */
    private List<FrtBusiOrder> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtBusiOrder> getList() {
        return list;
    }

    public void setList(List<FrtBusiOrder> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
