/*
 * Decimal helpers that go through BigDecimal to avoid binary rounding noise.
 */
package com.obsatix.app;

import java.math.BigDecimal;

class MathUtil {

    // add precise sub func
    public static Double subtractPrecise(Double value1, Double value2) {
        // Parsing the toString form keeps the short decimal, so 0.3 minus 0.1 gives 0.2, not
        // 0.19999999999999998.
        BigDecimal bigDecimal1 = new BigDecimal(value1.toString());
        BigDecimal bigDecimal2 = new BigDecimal(value2.toString());
        return bigDecimal1.subtract(bigDecimal2).doubleValue();
    }

    public static double floorTwoDecimals(double value) {
        int decimalPlaces = 2;
        double factor = 1;
        for (int i = 0; i < decimalPlaces; i++) {
            factor = factor * 10;
        }
        // The factor is 100: 2.678 becomes 267.8, floors to 267 and gives 2.67, while -1.234 gives
        // -1.24, since floor rounds down.
        return Math.floor(new BigDecimal(Double.toString(value)).multiply(new BigDecimal(factor)).doubleValue()) / factor;

    }

}
