/*
 * A response holding FrtComment entries. The list starts empty rather than null, though setList
 * can still replace it with null.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtComment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家评价列表
 */
public class GetBsCommentListRes extends BaseRes {
    private List<FrtComment> list = new ArrayList<>();

    public List<FrtComment> getList() {
        return list;
    }

    public void setList(List<FrtComment> list) {
        this.list = list;
    }
}
