/*
 * Response that carries a list of FrtAdvert entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtAdvert;

import java.util.List;

/**
 * 广告列表
 */
public class AdvertRes extends BaseRes {

    /**
     * Starts as null and stays null until setList is called, so callers must check before they
     * iterate.
     */
    private List<FrtAdvert> list;

    public List<FrtAdvert> getList() {
        return list;
    }

    public void setList(List<FrtAdvert> list) {
        this.list = list;
    }
}
