/*
 * Holds the refund detail for one order: refund id, order id, time, operator name, table and table
 * type names, the total refunded amount and the refunded goods as OrderRefundInfoXqItem rows. It
 * repeats the summary fields of OrderRefundList rather than inheriting them, and adds the operator
 * and the item list. The time stays a preformatted string and the amount a Double, so no parsing
 * or rounding happens here.
 */
package com.selrano.paizhuli.model;

import java.util.List;

/**
 * 退款详情
 */
public class OrderRefundInfoXQ {

    private Integer id;
    private Integer orderId;
    private String refundTime;
    private String optName;
    private String tableName;
    private String tableTypeName;
    private Double refundMoney;
    /**
     * No default list is created, so itemList stays null until it is set, unlike the response
     * lists that start as empty ArrayLists; check it for null before iterating.
     */
    private List<OrderRefundInfoXqItem> itemList;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getOrderId() {
        return orderId;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public void setRefundTime(String refundTime) {
        this.refundTime = refundTime;
    }

    public String getOptName() {
        return optName;
    }

    public void setOptName(String optName) {
        this.optName = optName;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableTypeName() {
        return tableTypeName;
    }

    public void setTableTypeName(String tableTypeName) {
        this.tableTypeName = tableTypeName;
    }

    public Double getRefundMoney() {
        return refundMoney;
    }

    public void setRefundMoney(Double refundMoney) {
        this.refundMoney = refundMoney;
    }

    public List<OrderRefundInfoXqItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show through
     * here.
     */
    public void setItemList(List<OrderRefundInfoXqItem> itemList) {
        this.itemList = itemList;
    }
}
