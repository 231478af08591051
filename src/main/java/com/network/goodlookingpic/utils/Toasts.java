/*
 * Shows a short toast, skipping empty messages.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class Toasts {

    /**
     * 短提示；内容为空（如服务端没有返回message）时不提示
     */
    public static void show(Context context, String msg) {
        // Both null and "" return here without a toast.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
