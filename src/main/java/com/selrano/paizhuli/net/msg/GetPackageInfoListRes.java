/*
 * Response that holds FrtPackageInfo entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtPackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取商家套餐信息列表
 */
public class GetPackageInfoListRes extends BaseRes {

    /**
     * Starts as an empty list, so getList never returns null unless setList is passed null.
     */
    private List<FrtPackageInfo> list = new ArrayList<>();

    public List<FrtPackageInfo> getList() {
        return list;
    }

    public void setList(List<FrtPackageInfo> list) {
        this.list = list;
    }
}
