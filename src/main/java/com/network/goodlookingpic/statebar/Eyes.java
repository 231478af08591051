/*
 * Static helpers for an activity's window. One lets content draw under the status bar, and the
 * other makes the status bar icons dark. Both OR their flags into the decor view's existing system
 * UI flags instead of replacing them.
 */
package com.network.goodlookingpic.statebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏工具（Android 6.0 及以上）
 */
public class Eyes {

    /**
     * 内容延伸到状态栏下面
     *
     * @param hideStatusBarBackground true 状态栏背景透明，false 保留状态栏背景色
     */
    public static void translucentStatusBar(Activity activity, boolean hideStatusBarBackground) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system bar background drawing is enabled so that
        // setStatusBarColor takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // When false, the current status bar color stays, but the layout still extends under the
        // bar.
        if (hideStatusBarBackground) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 状态栏图标、文字改为深色
     */
    public static void setBarDarkMode(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
