package com.selrano.paizhuli.server;

/**
 * 首页、助理浏览、助理主页与关注的消息。
 */
class AssistantHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;
    }
}
