/*
 * One page of FrtBusinessInfo results plus totalPage. The list starts as an empty ArrayList, so it
 * can be read without a null check unless setList has stored null.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusinessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表
 */
public class GetBusinessInfoListRes extends BaseRes {
    private List<FrtBusinessInfo> list = new ArrayList<>();

    /**
     * Boxed, so compare a page number against it only after a null check.
     */
    private Integer totalPage;

    public List<FrtBusinessInfo> getList() {
        return list;
    }

    public void setList(List<FrtBusinessInfo> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
