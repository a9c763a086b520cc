package com.selrano.paizhuli.server;

/**
 * 餐厅点菜、选台、结算的消息。
 */
class CyHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
