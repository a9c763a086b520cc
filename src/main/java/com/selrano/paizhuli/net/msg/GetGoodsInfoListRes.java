/*
 * One page of FrtGoodsInfo results plus totalPage. The list starts as an empty ArrayList, so it is
 * non-null unless setList stores null.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtGoodsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品列表
 */
public class GetGoodsInfoListRes extends BaseRes {
    private List<FrtGoodsInfo> list = new ArrayList<>();

    /**
     * Boxed, so check it for null before comparing page numbers against it.
     */
    private Integer totalPage;

    public List<FrtGoodsInfo> getList() {
        return list;
    }

    public void setList(List<FrtGoodsInfo> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
