/*
 * Static screen helpers: edge-to-edge status bar setup, dp to px conversion, status bar height
 * lookup, and hiding the soft keyboard. setImmerseLayout depends on getStatusBarHeight for the top
 * padding it applies. isShouldHideKeyboard only decides and hideKeyboard only acts; neither keeps
 * state.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Util {

    /**
     * 沉浸式状态栏：内容画到状态栏下面，顶部栏 view 加上状态栏高度的上边距
     */
    public static void setImmerseLayout(Activity activity, View view) {
        Window window = activity.getWindow();
        // Translucent status must be cleared and system bar backgrounds enabled, otherwise the
        // window does not apply setStatusBarColor.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // OR-ing keeps flags already set; LAYOUT_FULLSCREEN lays content out under the status bar,
        // and LAYOUT_STABLE keeps the insets steady.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // 设置而不是累加，重复调用（如每次onResume）结果不变
        view.setPadding(view.getPaddingLeft(), getStatusBarHeight(activity), view.getPaddingRight(), view.getPaddingBottom());
    }

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating to round to nearest: 3dp at density 2.625 is 7.875 + 0.5,
        // giving 8.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 状态栏高度（px）
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name. If it is not found (id 0),
        // the result stays 0, and the padding then adds nothing.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 点击位置不在当前获得焦点的输入框内时返回true
     */
    public static boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            // Builds the field's bounds from its position in the window and its current size.
            v.getLocationInWindow(l);
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on an edge counts as outside.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        // A focused view that is not an EditText, or null, never asks for the keyboard to be
        // hidden.
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideKeyboard(IBinder token, Context context) {
        // A null token is skipped, so the system service is not fetched.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
