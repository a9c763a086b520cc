/*
 * Confirms pickup of stored wine, identified by storageId. The message code is fixed at
 * construction.
 */
package com.selrano.paizhuli.net.msg;

/*
 *	确认存酒提货
 */
public class MConfirmStorageWineReq extends BaseReq{

	private Integer storageId;
	
	
	public MConfirmStorageWineReq(){
		super.setMsgCode("MConfirmStorageWine");
	}


	public Integer getStorageId() {
		return storageId;
	}


	public void setStorageId(Integer storageId) {
		this.storageId = storageId;
	}



}
