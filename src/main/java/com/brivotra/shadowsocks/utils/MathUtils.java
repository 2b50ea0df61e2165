/*
 * Double arithmetic done through BigDecimal. BigDecimal.valueOf uses the double's shortest decimal
 * form, so multiply(0.1, 3) gives 0.3 instead of 0.30000000000000004.
 */
package com.brivotra.shadowsocks.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Decimal arithmetic on doubles without binary rounding noise.
 */
public class MathUtils {

    /**
     * The number of decimal places kept by divide when no scale is given.
     */
    private static final int DEFAULT_SCALE = 10;

    public static double multiply(double a, double b) {
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double subtract(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).doubleValue();
    }

    public static double divide(double a, double b) {
        return divide(a, b, DEFAULT_SCALE);
    }

    public static double divide(double a, double b, int scale) {
        // Rounds half up to scale places; b equal to 0 throws ArithmeticException.
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Share of a in b, e.g. ratio(3, 4) = 0.75.
     */
    public static double ratio(double a, double b) {
        // Kept to two places, half up: ratio(2, 3) gives 0.67.
        return divide(a, b, 2);
    }
}
