/*
 * Keeps per-day state for a date-time fragment: hour lists stored by day index, the chosen length
 * in hours, and the selection type and source, each readable through a getter.
 */
package com.selrano.paizhuli.activity;

import com.andbase.library.app.base.AbBaseActivity;
import com.selrano.paizhuli.model.FrtAssistantPrice;
import com.selrano.paizhuli.model.TimeItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SelectDataTimeFragment的宿主：按天保存时段列表、所选时长（小时）、选择类型和来源。
 */
public class SelectDateTimeActivity extends AbBaseActivity {

    public FrtAssistantPrice assistantPrice;
    private String selectType = "";
    private String sourceFrom = "";
    private int sTime = 1;
    private HashMap<Integer, List<TimeItemBean>> timeItems = new HashMap<>();

    public List<TimeItemBean> getTimeItemList(int dayIndex) {
        // Creates an empty list on first request, so every call for a day returns the same list
        // object and changes made by callers persist.
        if (!timeItems.containsKey(dayIndex)) {
            timeItems.put(dayIndex, new ArrayList<TimeItemBean>());
        }
        return timeItems.get(dayIndex);
    }

    /** 取消该天已选的时段。 */
    public void cleanSelected(int dayIndex) {
        for (TimeItemBean item : getTimeItemList(dayIndex)) {
            item.setSelected(0);
        }
    }

    public int getSTime() {
        return sTime;
    }

    public String getSelectType() {
        return selectType;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }
}
