/*
 * Formats and computes decimal amounts held as strings or BigDecimal values. The text variants
 * parse both operands with new BigDecimal, so a null, empty or non-numeric operand throws. They
 * format the result with the shared decimalFormat, which keeps at most two fraction digits and
 * drops trailing zeros. formatWithCommas only rearranges characters and never parses its input.
 */
package com.tordevio.core.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtils {
    /**
     * Prints at least one integer digit and up to two fraction digits, rounding half-even, so 2.50
     * prints "2.5" and 0.125 prints "0.12".
     */
    public static DecimalFormat decimalFormat = new DecimalFormat("0.##");

    /**
     * 整数部分每三位加逗号分隔，小数部分保持不变
     */
    public static String formatWithCommas(String amount) {
        String formatted = amount;
        try {
            String decimals = "";
            // The dot split is used only when it yields exactly two parts; otherwise the whole
            // string is grouped as the integer part.
            if (amount.contains(".")) {

                String[] amountParts = amount.split("\\.");

                if (amountParts.length == 2) {
                    amount = amountParts[0];
                    decimals = "." + amountParts[1];
                }
            }

            String temp = "";
            StringBuilder amountBuilder = new StringBuilder(amount);
            // Groups are cut from the reversed digits so they count from the right: "1234567.89"
            // becomes "7654321", then "765,432,1", then "1,234,567" before ".89" is re-appended.
            amountBuilder.reverse();
            for (int i = 0; i < amountBuilder.length(); i++) {
                int startIndex = i * 3;
                int endIndex = startIndex + 3;
                if (endIndex > amountBuilder.length()) {
                    temp += amountBuilder.substring(startIndex, amountBuilder.length());
                    break;
                } else {
                    temp += amountBuilder.substring(startIndex, endIndex) + ",";
                }
            }
            // A digit count that is a multiple of three leaves a trailing comma, e.g. "654321"
            // turns into "654,321,", so it is removed before reversing back.
            if (temp.endsWith(",")) {
                temp = temp.substring(0, temp.length() - 1);
            }
            StringBuilder builder = new StringBuilder(temp);
            temp = builder.reverse().toString() + decimals;
            formatted = temp;
        } catch (Exception e) {
        }
        // Still the original input when an exception, such as from a null amount, was swallowed
        // above.
        return formatted;
    }


    /**
     * 格式化为最多两位小数，空值按 0.00 处理
     */
    public static String formatDecimal(String decimal){
        // Null or empty is treated as "0.00", which the pattern prints as "0".
        if(TextUtils.isEmpty(decimal)){
            decimal = "0.00";
        }
        return decimalFormat.format(new BigDecimal(decimal));
    }

    /**
     * String计算，加法
     */
    public static String addText(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        return decimalFormat.format(bigDecimalA.add(bigDecimalB));
    }

    /**
     * BigDecimal计算， 加法
     */
    public static BigDecimal addDecimal(BigDecimal a, BigDecimal b) {
        return a.add(b);
    }

    /**
     * String计算，是否大于等于
     */
    public static boolean isGreaterOrEqualText(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        // compareTo ignores scale, so "2.0" against "2.00" is equal and returns true.
        return bigDecimalA.compareTo(bigDecimalB) >= 0;
    }

    /**
     * BigDecimal计算， 是否大于等于
     */
    public static boolean isGreaterOrEqualDecimal(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) >= 0;
    }

    /**
     * String计算，乘法
     */
    public static String multiplyText(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        return decimalFormat.format(bigDecimalA.multiply(bigDecimalB));
    }

    /**
     * BigDecimal计算，乘法
     */
    public static BigDecimal multiplyDecimal(BigDecimal a, BigDecimal b) {
        return a.multiply(b);
    }

    /**
     * String计算，乘法，格式化后去掉末尾三个字符
     */
    public static String multiplyTruncated(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        String net = decimalFormat.format(bigDecimalA.multiply(bigDecimalB));
        String reaNet = decimalFormat.format(bigDecimalA.multiply(bigDecimalB));
        return reaNet.substring(0,net.length()-3);
    }

    /**
     * String计算，减法
     */
    public static String subtractText(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        return decimalFormat.format(bigDecimalA.subtract(bigDecimalB));
    }

    /**
     * BigDecimal计算，减法
     */
    public static BigDecimal subtractDecimal(BigDecimal a, BigDecimal b) {
        return a.subtract(b);
    }

    /**
     * String计算，除法
     */
    public static String divideText(String a, String b) {
        BigDecimal bigDecimalA = new BigDecimal(a);
        BigDecimal bigDecimalB = new BigDecimal(b);
        // Rounds to two places half-up before formatting, so "1" / "8" gives "0.13"; a zero
        // divisor throws ArithmeticException.
        return decimalFormat.format(bigDecimalA.divide(bigDecimalB,2,BigDecimal.ROUND_HALF_UP));
    }

    /**
     * BigDecimal计算 ,除法
     */
    public static BigDecimal divideDecimal(BigDecimal a, BigDecimal b) {
        return a.divide(b,2,BigDecimal.ROUND_HALF_UP);
    }
}
