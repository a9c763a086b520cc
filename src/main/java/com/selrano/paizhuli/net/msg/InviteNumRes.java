/*
 * Response that carries two counts, inviteNum and sucNum.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 会员或助理邀请数
 */
public class InviteNumRes extends BaseRes {
    /**
     * Both start at 0, so unset counts read as zero; they are boxed and package-private, so null
     * can still be set.
     */
    Integer inviteNum = 0;
    Integer sucNum = 0;

    public Integer getInviteNum() {
        return inviteNum;
    }

    public void setInviteNum(Integer num) {
        this.inviteNum = num;
    }

    public Integer getSucNum() {
        return sucNum;
    }

    public void setSucNum(Integer sucNum) {
        this.sucNum = sucNum;
    }
}
