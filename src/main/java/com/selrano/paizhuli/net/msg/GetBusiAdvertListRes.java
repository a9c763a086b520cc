/*
 * Response that holds FrtBusiAdvert entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusiAdvert;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商家广告列表
 */
public class GetBusiAdvertListRes extends BaseRes {

    /**
     * Empty by default, so a list that was never set reads as empty rather than null.
     */
    private List<FrtBusiAdvert> list = new ArrayList<>();

    public List<FrtBusiAdvert> getList() {
        return list;
    }

    public void setList(List<FrtBusiAdvert> list) {
        this.list = list;
    }
}
