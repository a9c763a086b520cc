package com.selrano.paizhuli.server;

/**
 * 预约助理、打赏、找租聊天室、消息的消息。
 */
class AppointmentHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
