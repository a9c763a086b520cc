/*
 * A reply holding the amounts involved in cancelling an order: what was paid and what would be
 * refunded, each split into gold and money.
 */
package com.selrano.paizhuli.net.msg;

public class MCancelOrderBudgetRes extends BaseRes{

	/*
	 * 预算取消订单
	 */
	
	private Double payGold;
	/**
	 * All four amounts are boxed Doubles, so any the reply leaves unset read back as null, not
	 * zero.
	 */
	private Double payMoney;
	private Double refundGold;
	private Double refundMoney;
	
	public Double getPayGold() {
		return payGold;
	}
	public void setPayGold(Double payGold) {
		this.payGold = payGold;
	}
	public Double getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(Double payMoney) {
		this.payMoney = payMoney;
	}
	public Double getRefundGold() {
		return refundGold;
	}
	public void setRefundGold(Double refundGold) {
		this.refundGold = refundGold;
	}
	public Double getRefundMoney() {
		return refundMoney;
	}
	public void setRefundMoney(Double refundMoney) {
		this.refundMoney = refundMoney;
	}
	
	
}
