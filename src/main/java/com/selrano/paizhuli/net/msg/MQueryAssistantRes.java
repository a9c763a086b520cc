/*
 * Response with one page of FrtAssistant search results and the total page count, a plain holder
 * on BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistant;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询助理
 */
public class MQueryAssistantRes extends BaseRes {
    /**
     * Empty by default, so getList is non-null unless setList stores null.
     */
    private List<FrtAssistant> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtAssistant> getList() {
        return list;
    }

    public void setList(List<FrtAssistant> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
