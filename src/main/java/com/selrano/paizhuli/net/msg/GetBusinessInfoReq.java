/*
 * Request that looks up a business's basic info by id, under the message code "GetBusinessInfo".
 */
package com.selrano.paizhuli.net.msg;

/**
 * 获取商家基本信息
 */
public class GetBusinessInfoReq extends BaseReq {
    private Integer id;

    public GetBusinessInfoReq() {
        super.setMsgCode("GetBusinessInfo");
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
