/*
 * Response holding one page of FrtStorageWine records with the total page count, as a data holder
 * on BaseRes.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtStorageWine;

import java.util.ArrayList;
import java.util.List;

/**
 * 存取酒列表
 */
public class MGetStorageWineListRes extends BaseRes {
    /**
     * Empty by default, so getList is non-null unless setList stores null.
     */
    private List<FrtStorageWine> list = new ArrayList<>();

    private Integer totalPage;

    public List<FrtStorageWine> getList() {
        return list;
    }

    public void setList(List<FrtStorageWine> list) {
        this.list = list;
    }

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }
}
