/*
 * Runtime permission helpers: a check for Android 6.0 and later, and a filter that returns the
 * requested permissions the app does not currently hold.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    /**
     * 判断当前系统是否为Android 6.0（API23）及以上，即运行时权限生效
     *
     * @return 返回判断结果
     */
    public static boolean isVersionCodeM() {
        // API 23 itself counts: runtime permissions start there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取所有未申请的权限的集合
     *
     * @param req 权限集合
     * @return 未申请的权限的集合
     */
    public static List<String> getDeniedList(Context cx,String... req) {
        List<String> denied = new ArrayList<>();
        if (req.length == 0) {
            return denied;
        }

        for (String s : req) {
            // Each denied name is added in request order; a name passed twice appears twice, and
            // passing no permissions yields an empty list.
            if (ContextCompat.checkSelfPermission(cx, s) == PackageManager.PERMISSION_DENIED) {
                denied.add(s);
            }

        }

        return denied;
    }
}
