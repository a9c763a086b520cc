/*
 * Describes one table with its business, a nested FrtTableType, seat count, minimum charge, status
 * fields and two layout strings. It is a plain mutable bean; no field is checked or derived from
 * another.
 */
package com.selrano.paizhuli.model;

import java.util.Date;

/**
 * 桌台
 */
public class FrtTableInfo {

    private Integer id;
    private String name;
    /**
     * busiId and busiName are stored side by side and never reconciled.
     */
    private Integer busiId;
    private String busiName;
    private FrtTableType tableType;
    private String describe;
    /**
     * Boxed, so null means unset; zero or negative counts are not rejected.
     */
    private Integer seatNum;
    /**
     * Double with no range check; as binary floating point it cannot hold values such as 0.1
     * exactly.
     */
    private Double minCharge;
    private String cover;
    /**
     * status and bookStatus are separate raw strings; this class does not tie bookStatus to
     * bookDay.
     */
    private String status;
    private String bookStatus;
    /**
     * java.util.Date is mutable and the getter returns the stored instance.
     */
    private Date bookDay;
    private String remarks;
    /**
     * markPoint and touchRegion are plain strings whose format is neither parsed nor checked here,
     * so callers that parse them must handle null and malformed input.
     */
    private String markPoint;
    private String touchRegion;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getBusiId() {
        return busiId;
    }

    public void setBusiId(Integer busiId) {
        this.busiId = busiId;
    }

    public String getBusiName() {
        return busiName;
    }

    public void setBusiName(String busiName) {
        this.busiName = busiName;
    }

    public FrtTableType getTableType() {
        return tableType;
    }

    public void setTableType(FrtTableType tableType) {
        this.tableType = tableType;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public Integer getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(Integer seatNum) {
        this.seatNum = seatNum;
    }

    public Double getMinCharge() {
        return minCharge;
    }

    public void setMinCharge(Double minCharge) {
        this.minCharge = minCharge;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBookStatus() {
        return bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public Date getBookDay() {
        return bookDay;
    }

    public void setBookDay(Date bookDay) {
        this.bookDay = bookDay;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getMarkPoint() {
        return markPoint;
    }

    public void setMarkPoint(String markPoint) {
        this.markPoint = markPoint;
    }

    public String getTouchRegion() {
        return touchRegion;
    }

    public void setTouchRegion(String touchRegion) {
        this.touchRegion = touchRegion;
    }
}
