/*
 * A table the user has selected, kept as table id, name, type, minimum charge, booking day,
 * status, a spinner type value, a category type and remarks. Nearly every field is a string,
 * including the id, so comparing it with numeric ids elsewhere needs a conversion. The
 * nine-argument constructor fills every field in its declared order; the no-argument one leaves
 * all of them null.
 */
package com.selrano.paizhuli.model;

/**
 * 已选桌台
 */
public class TableModel {

    private String tableId;
    private String tableName;
    private String tableType;
    /**
     * The only numeric field; it is a Double, so it may be null and needs a null check before
     * unboxing.
     */
    private Double minChange;
    /**
     * The day is kept as text in whatever format the caller supplied; nothing here parses it.
     */
    private String bookDay;
    private String tableStatus;
    /**
     * Stored separately from tableType, so the two can differ; nothing here keeps them consistent.
     */
    private String spinnerTableType;
    private String categoryType;
    private String remarks;

    public TableModel() {
    }

    /**
     * Argument order matters: tableType and spinnerTableType are both Strings, as are categoryType
     * and remarks, so swapping two of them still compiles but stores the values in the wrong
     * fields.
     */
    public TableModel(String tableId, String tableName, String tableType, Double minChange, String bookDay, String tableStatus, String spinnerTableType, String categoryType, String remarks) {
        this.tableId = tableId;
        this.tableName = tableName;
        this.tableType = tableType;
        this.minChange = minChange;
        this.bookDay = bookDay;
        this.tableStatus = tableStatus;
        this.spinnerTableType = spinnerTableType;
        this.categoryType = categoryType;
        this.remarks = remarks;
    }

    public String getTableId() {
        return tableId;
    }

    public void setTableId(String tableId) {
        this.tableId = tableId;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableType() {
        return tableType;
    }

    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public Double getMinChange() {
        return minChange;
    }

    public void setMinChange(Double minChange) {
        this.minChange = minChange;
    }

    public String getBookDay() {
        return bookDay;
    }

    public void setBookDay(String bookDay) {
        this.bookDay = bookDay;
    }

    public String getTableStatus() {
        return tableStatus;
    }

    public void setTableStatus(String tableStatus) {
        this.tableStatus = tableStatus;
    }

    public String getSpinnerTableType() {
        return spinnerTableType;
    }

    public void setSpinnerTableType(String spinnerTableType) {
        this.spinnerTableType = spinnerTableType;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
