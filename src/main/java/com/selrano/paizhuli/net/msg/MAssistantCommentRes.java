/*
 * Response holding one page of FrtAssistantComment records and the total page count, as a plain
 * data holder on top of BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAssistantComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理评价列表
 */
public class MAssistantCommentRes extends BaseRes {
    /**
     * Empty by default, so getList is non-null unless setList stores null.
     */
    private List<FrtAssistantComment> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtAssistantComment> getList() {
        return list;
    }

    public void setList(List<FrtAssistantComment> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
