/*
 * Response with one page of IndexDynamic entries and the total page count, a plain holder on
 * BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.IndexDynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页动态列表
 */
public class MIndexDynamicRes extends BaseRes {
    /**
     * Empty by default, so getList is non-null unless setList stores null.
     */
    private List<IndexDynamic> list = new ArrayList<>();

    private Integer totalPage;

    public List<IndexDynamic> getList() {
        return list;
    }

    public void setList(List<IndexDynamic> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
