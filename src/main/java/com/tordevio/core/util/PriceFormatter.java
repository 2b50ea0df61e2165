/*
 * Text helpers for prices.
 */
package com.tordevio.core.util;

import java.util.Locale;

public class PriceFormatter {

    /** Null, empty or blank text counts as empty. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** A price with two decimals, trailing zeros dropped: 12.5, 30, 9.99. */
    public static String format(double price) {
        String text = String.format(Locale.US, "%.2f", price);
        // Rounds to two places first, then strips zeros. For example, 12.50 becomes "12.5", and
        // 30.00 becomes "30." and then "30".
        return text.contains(".") ? text.replaceAll("0+$", "").replaceAll("\\.$", "") : text;
    }
}
