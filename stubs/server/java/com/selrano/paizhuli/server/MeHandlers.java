package com.selrano.paizhuli.server;

/**
 * 个人资料、钱包、邀请、意见反馈的消息。
 */
class MeHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
