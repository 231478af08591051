/*
 * Formats a whole number of fen as a yuan amount string.
 */
package com.network.goodlookingpic.utils;

import java.math.BigDecimal;

public class StaticFunctions {

    /**
     * 分转元，去掉末尾的0：1990 -> "19.9"，100 -> "1"，1 -> "0.01"
     */
    public static String fen2yuan(int fen) {
        // toPlainString matters for 1000: stripTrailingZeros gives 1E+1, printed here as "10".
        return new BigDecimal(fen).divide(new BigDecimal(100)).stripTrailingZeros().toPlainString();
    }
}
