/*
 * Response that holds FrtProgramme entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtProgramme;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取节目列表
 */
public class GetProgrammeListRes extends BaseRes {

    /**
     * Empty by default, so a list that was never set reads as empty rather than null.
     */
    private List<FrtProgramme> list = new ArrayList<>();

    public List<FrtProgramme> getList() {
        return list;
    }

    public void setList(List<FrtProgramme> list) {
        this.list = list;
    }
}
