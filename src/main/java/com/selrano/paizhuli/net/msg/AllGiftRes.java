/*
 * Response that holds the list of FrtGift entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtGift;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有礼物
 */
public class AllGiftRes extends BaseRes {

    /**
     * Starts as an empty list, so getList returns non-null unless setList is given null.
     */
    private List<FrtGift> list = new ArrayList<>();

    public List<FrtGift> getList() {
        return list;
    }

    public void setList(List<FrtGift> list) {
        this.list = list;
    }
}
