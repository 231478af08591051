/*
 * Flags a click as a fast repeat when it comes within 1000 ms after the last accepted click;
 * rejected clicks leave that time unchanged.
 */
package com.network.goodlookingpic.utils;

public class ItemClickUtils {
    private static long lastClickTime;//设置上一次点击的时间为0
    public static boolean isFastDoubleClick() {//判定是否时快速点击
        long time = System.currentTimeMillis();//记录本次点击的时间
        long timeD = time - lastClickTime;//获取两次点击的时间差
        if (0 < timeD && timeD < 1000) {
            return true;//快速点击
        }
        lastClickTime = time;//没有进入if，则是正常的点击，记录这次点击的时间
        return false;
    }
}
