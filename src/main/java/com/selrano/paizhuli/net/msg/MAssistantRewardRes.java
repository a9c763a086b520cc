/*
 * Response carrying only a totalNum count on top of BaseRes; it holds no reward list.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 助理收到的打赏
 */
public class MAssistantRewardRes extends BaseRes {
    private Integer totalNum;

    public Integer getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(Integer totalNum) {
        this.totalNum = totalNum;
    }
}
