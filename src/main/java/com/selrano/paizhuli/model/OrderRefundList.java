/*
 * One row of a refund history list: refund id, the order it belongs to, refund time, table and
 * table type names and the refunded amount. It holds the same summary fields as OrderRefundInfoXQ,
 * without the operator name or the goods items.
 */
package com.selrano.paizhuli.model;

/**
 * 退款记录
 */
public class OrderRefundList {

    private Integer id;
    private Integer orderId;
    /**
     * Held as already-formatted text; no date parsing happens in this class.
     */
    private String refundTime;
    private String tableName;
    private String tableTypeName;
    /**
     * A Double cannot hold most decimal amounts exactly, so sums of refundMoney may show tiny
     * rounding errors; format the value before display.
     */
    private Double refundMoney;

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
}
