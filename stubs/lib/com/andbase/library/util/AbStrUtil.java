// Stand-in for the andbase library (com.andbase.library): string checks.
package com.andbase.library.util;

/**
 * String checks: empty text and mobile numbers.
 */
public class AbStrUtil {

    /** True for null or text of blanks only. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Null becomes "", other text is trimmed. */
    public static String parseEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /** A mainland China mobile number: 11 digits, "1" then 3-9. */
    public static boolean isMobileNo(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /** Any 11 digits starting with "1". */
    public static boolean isMobileNo11(String str) {
        return str != null && str.matches("1\\d{10}");
    }
}
