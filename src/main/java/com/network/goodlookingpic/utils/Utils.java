/*
 * Converts dp to px by screen density, adding 0.5 before the int cast to round, e.g. 10dp at 2.75
 * gives 28.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;

public class Utils {

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
