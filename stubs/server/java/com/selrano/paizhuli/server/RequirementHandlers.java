package com.selrano.paizhuli.server;

/**
 * 发布需求、预约与延时、助理订单的消息。
 */
class RequirementHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
