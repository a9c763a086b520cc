/*
 * Response that wraps a single FrtBusinessInfo.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtBusinessInfo;

/**
 * 获取商家基本信息
 */
public class GetBusinessInfoRes extends BaseRes {

    /**
     * Starts as a fresh FrtBusinessInfo, so getInfo is non-null unless setInfo is passed null.
     */
    private FrtBusinessInfo info = new FrtBusinessInfo();

    public FrtBusinessInfo getInfo() {
        return info;
    }

    public void setInfo(FrtBusinessInfo info) {
        this.info = info;
    }
}
