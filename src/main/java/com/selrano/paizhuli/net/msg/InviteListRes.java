/*
 * Response that carries two separate invite lists, FrtInviteAssistant entries and FrtInviteMember
 * entries, plus a page count.
 */
package com.selrano.paizhuli.net.msg;

import com.selrano.paizhuli.model.FrtInviteAssistant;
import com.selrano.paizhuli.model.FrtInviteMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请列表
 */
public class InviteListRes extends BaseRes {

    /**
     * Both lists start empty and totalPage starts at 0, so a response with nothing filled in reads
     * as no invites and zero pages.
     */
    private List<FrtInviteAssistant> assistantList = new ArrayList<>();

    private List<FrtInviteMember> memberList = new ArrayList<>();

    /**
     * A boxed Integer, so setTotalPage(null) is accepted and getTotalPage would then return null.
     */
    private Integer totalPage = 0;

    public Integer getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(Integer totalPage) {
        this.totalPage = totalPage;
    }

    public List<FrtInviteMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<FrtInviteMember> memberList) {
        this.memberList = memberList;
    }

    public List<FrtInviteAssistant> getAssistantList() {
        return assistantList;
    }

    public void setAssistantList(List<FrtInviteAssistant> assistantList) {
        this.assistantList = assistantList;
    }
}
