/*
 * Thin wrappers around fastjson: msgObjEncode serializes any object to JSON text, and msgObjDecode
 * parses JSON text into an instance of the given class.
 */
package com.selrano.paizhuli.net.utils;

import com.alibaba.fastjson.JSON;

/**
 * 消息编解码：请求对象编码为 JSON 文本，应答文本解码为应答对象
 */
public class MsgEncodeUtil {

    public static String msgObjEncode(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static <T> T msgObjDecode(String text, Class<T> clazz) {
        return JSON.parseObject(text, clazz);
    }
}
