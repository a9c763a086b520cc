/*
 * Mutable holder pairing a message text with its type string; the constructor takes the type first
 * and the text second, and plain getters and setters expose both.
 */
package com.selrano.paizhuli.receive;

public class ChatMessageEvent {

    private String msg;
    private String msgType;

    public ChatMessageEvent(String msgType,String msg) {
        this.msg = msg;
        this.msgType = msgType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }
}
