/*
 * A request to exchange WeChat cash for gold. Cashnum is a nullable Double amount.
 */
package com.selrano.paizhuli.net.msg;

/*
 * 微信兑换金币
 */
public class MWxRechargeReq extends BaseReq{

	private Double cashnum;
	
	public MWxRechargeReq(){
		super.setMsgCode("MWxRecharge");
	}

	public Double getCashnum() {
		return cashnum;
	}

	public void setCashnum(Double cashnum) {
		this.cashnum = cashnum;
	}
	
	
}
