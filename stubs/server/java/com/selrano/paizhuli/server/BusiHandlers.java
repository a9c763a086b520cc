package com.selrano.paizhuli.server;

/**
 * 酒吧与餐厅信息、存酒的消息。
 */
class BusiHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
