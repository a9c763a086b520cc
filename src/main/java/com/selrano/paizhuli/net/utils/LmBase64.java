package com.selrano.paizhuli.net.utils;

/**
 * Stand-in: the hidden addresses are not decoded. Every address answers the stand-in server's
 * base address, taken from the system property server.url (default http://127.0.0.1:8080/);
 * the server tells the requests apart by their contents.
 */
public class LmBase64 {

    public static String decodeStr(String hidden) {
        // The argument is ignored: every call returns the server.url system property, or the
        // built-in default when it is unset.
        return System.getProperty("server.url", "http://127.0.0.1:8080/");
    }
}
