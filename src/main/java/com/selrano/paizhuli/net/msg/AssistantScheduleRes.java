/*
 * Response that lists Workhours entries.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.Workhours;

import java.util.ArrayList;
import java.util.List;

/**
 * 助理日程安排
 */
public class AssistantScheduleRes extends BaseRes {
    /**
     * Package-private and starts empty, so getList returns non-null unless setList receives null.
     */
    List<Workhours> list = new ArrayList<>();

    public List<Workhours> getList() {
        return list;
    }

    public void setList(List<Workhours> list) {
        this.list = list;
    }
}
