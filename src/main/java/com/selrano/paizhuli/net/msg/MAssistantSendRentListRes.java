/*
 * Response with one page of FrtAssistantSendRend records and the total page count, as a plain data
 * holder on BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantSendRend;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理求租列表
 */
public class MAssistantSendRentListRes extends BaseRes {
    /**
     * Starts empty, so getList is non-null until setList stores null.
     */
    private List<FrtAssistantSendRend> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtAssistantSendRend> getList() {
        return list;
    }

    public void setList(List<FrtAssistantSendRend> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
