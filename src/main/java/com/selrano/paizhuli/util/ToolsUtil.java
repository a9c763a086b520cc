/*
 * Formats values for display: it masks the middle of an 18-character ID number and turns nullable
 * Doubles into strings with a fixed or capped count of decimals. Every method is static and keeps
 * no state, and a null number yields a zero string instead of an exception. Formatting uses the
 * device's default locale, so separators can differ between devices.
 */
package com.selrano.paizhuli.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class ToolsUtil {

    /**
     * 隐藏18位身份证的第7-14位
     *
     * @param card_id
     * @return
     */
    public static String hidden18IdCard(String card_id) {
        String replacedId = null;
        // A null input, or one whose length is not 18, skips masking and returns null.
        if (card_id != null && card_id.length() == 18) {

            String replaceStr;
            // Indices 6 to 13 are the 7th to 14th characters; these eight are swapped for eight
            // asterisks, so the length stays 18.
            replaceStr = card_id.substring(6, 14);
            replacedId = card_id.replace(replaceStr, "********");
        }

        return replacedId;
    }

    /**
     * 转换double型数据
     * @param doubleUtil
     * @return
     */
    public static String doubleTrans(Double doubleUtil) {
        String d;
        if (doubleUtil == null) {
            d = "0";
        } else {
            double pp = doubleUtil.doubleValue();
            // NumberFormat keeps grouping on and drops trailing zeros, with at most two decimals:
            // in a US locale 1234.5 becomes "1,234.5" and 2.0 becomes "2".
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(2);
            d = nf.format(pp);
        }
        return d;
    }

    /**
     * 转换double型数据
     * @param doubleUtil
     * @return
     */
    public static String doubleTrans2(Double doubleUtil) {
        String d;
        if (doubleUtil == null) {
            d = "0.00";
        } else {
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
            // Pattern 0.00 always shows two decimals and no grouping, so 3.456 gives "3.46" and 5
            // gives "5.00".
            decimalFormat.applyPattern("0.00");//保留小数点后2位
            d = decimalFormat.format(doubleUtil);
        }
        return d;
    }

    /**
     * 转换double型数据的小数位
     * @param doubleUtil
     * @return
     */
    public static String doubleTransDigits(Double doubleUtil, int digits) {
        String d;
        if (doubleUtil == null) {
            // A null value gives "0.00" whatever digits asks for.
            d = "0.00";
        } else {
            DecimalFormat decimalFormat = (DecimalFormat) DecimalFormat.getInstance();
            if (digits == 1) {//保留小数点后1位
                decimalFormat.applyPattern("0.0");
            } else if (digits == 2) {//保留小数点后2位
                decimalFormat.applyPattern("0.00");
            } else {
                // Any other digits value, including 0 or 3, rounds to a whole number, so 3.7 gives
                // "4".
                decimalFormat.applyPattern("0");
            }
            d = decimalFormat.format(doubleUtil);
        }
        return d;
    }


}
