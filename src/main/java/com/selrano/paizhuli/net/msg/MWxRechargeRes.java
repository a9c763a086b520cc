/*
 * Response to a WeChat recharge request, holding its payload as a loose string-keyed map; the map
 * stays null until set.
 */
package com.selrano.paizhuli.net.msg;

import java.util.Map;

/**
 * 微信充值
 */
public class MWxRechargeRes extends BaseRes {
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
