/*
 * Response that holds FrtBusiGoodsType entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusiGoodsType;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商家服务列表
 */
public class GetBusiGoodsTypeListRes extends BaseRes {

    /**
     * Starts as an empty list, so getList never returns null unless setList is passed null.
     */
    private List<FrtBusiGoodsType> list = new ArrayList<>();

    public List<FrtBusiGoodsType> getList() {
        return list;
    }

    public void setList(List<FrtBusiGoodsType> list) {
        this.list = list;
    }
}
