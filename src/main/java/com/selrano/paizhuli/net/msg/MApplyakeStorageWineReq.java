/*
 * Requests taking out stored wine by storageId and tableId, sent under the message code
 * "MApplyakeStorageWine" with exactly that spelling. Both ids are boxed and stay null until set.
 */
package com.selrano.paizhuli.net.msg;

/**
 * 申请取酒
 */
public class MApplyakeStorageWineReq extends BaseReq {
    private Integer storageId;

    private Integer tableId;

    public MApplyakeStorageWineReq() {
        super.setMsgCode("MApplyakeStorageWine");
    }

    public Integer getStorageId() {
        return storageId;
    }

    public void setStorageId(Integer storageId) {
        this.storageId = storageId;
    }

    public Integer getTableId() {
        return tableId;
    }

    public void setTableId(Integer tableId) {
        this.tableId = tableId;
    }
}
