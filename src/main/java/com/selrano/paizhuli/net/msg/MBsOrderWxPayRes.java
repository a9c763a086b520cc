/*
 * Response carrying WeChat Pay parameters for a business order as a String-to-Object map, which is
 * null until setMap runs.
 */
package com.selrano.paizhuli.net.msg;

import java.util.Map;

/**
 * 商家订单微信支付
 */
public class MBsOrderWxPayRes extends BaseRes {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
