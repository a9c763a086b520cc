/*
 * Lenient number parsing: surrounding whitespace is trimmed, and any failure, including a null
 * argument, yields 0. For example, toInteger(" 42 ") gives 42, while toInteger("4.2") gives 0.
 */
package com.selrano.paizhuli.util;

/**
 * 字符串转数字；为空或不是数字时得 0。
 */
public class MyStrUtil {

    public static int toInteger(Object str) {
        try {
            return Integer.parseInt(str.toString().trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
