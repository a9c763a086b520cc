package com.selrano.paizhuli.server;

/**
 * 酒吧订台、支付、我的订单与退款的消息。
 */
class BusiOrderHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
