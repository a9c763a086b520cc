/*
 * Response carrying one page of AssistantDynamic items together with totalPage, a plain holder
 * built on BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.AssistantDynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理动态列表
 */
public class MAssistantDynamicRes extends BaseRes {
    /**
     * Empty list by default, so readers get a non-null list until setList stores null.
     */
    private List<AssistantDynamic> list = new ArrayList<>();

    private Integer totalPage;

    public List<AssistantDynamic> getList() {
        return list;
    }

    public void setList(List<AssistantDynamic> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
