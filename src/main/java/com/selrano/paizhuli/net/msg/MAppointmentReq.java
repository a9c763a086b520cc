/*
 * A booking request for one assistant: time range, hour length, apply type, address, remarks and
 * title, tagged with the message code "MAppointment". The dates travel as strings, so their format
 * is fixed by the caller, not here.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 预约助理
 */
public class MAppointmentReq extends BaseReq {
    private Integer assistantId;

    private String startDate;

    private String endDate;

    /**
     * Sent alongside startDate and endDate; nothing here derives it from them or checks that the
     * three agree.
     */
    private Integer hourLength;

    /**
     * A free string whose allowed values are neither listed nor checked in this class.
     */
    private String applyType;

    private String address;

    private String remarks;

    private String title;

    public MAppointmentReq() {
        super.setMsgCode("MAppointment");
    }

    public Integer getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(Integer assistantId) {
        this.assistantId = assistantId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public Integer getHourLength() {
        return hourLength;
    }

    public void setHourLength(Integer hourLength) {
        this.hourLength = hourLength;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
