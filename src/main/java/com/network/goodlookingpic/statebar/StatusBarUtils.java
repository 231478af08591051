/*
 * Builder that makes an activity's status bar transparent with content drawn beneath it. with
 * wraps the activity, setIsActionBar and clearActionBarShadow configure it, and init applies the
 * window changes. setIsActionBar must be called before init, because init reads the flag to decide
 * whether to pad the content view down by the status bar height. clearActionBarShadow acts at
 * once, so its order does not matter.
 */
package com.network.goodlookingpic.statebar;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * 透明状态栏（Android 5.x）：StatusBarUtils.with(activity).setIsActionBar(false).clearActionBarShadow().init()
 */
public class StatusBarUtils {
    private Activity activity;
    private boolean isActionBar;

    private StatusBarUtils(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarUtils with(Activity activity) {
        return new StatusBarUtils(activity);
    }

    /**
     * 页面是否带系统 ActionBar；带的话内容下移状态栏高度，ActionBar 不被状态栏盖住
     */
    public StatusBarUtils setIsActionBar(boolean isActionBar) {
        this.isActionBar = isActionBar;
        return this;
    }

    /**
     * 去掉 ActionBar 的阴影
     */
    public StatusBarUtils clearActionBarShadow() {
        // AppCompat activities expose their bar through getSupportActionBar and other activities
        // through the platform getActionBar. In both cases a missing bar is skipped.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(0);
            }
        } else if (activity.getActionBar() != null) {
            activity.getActionBar().setElevation(0);
        }
        return this;
    }

    public StatusBarUtils init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (isActionBar) {
            // Pads the root content view by the status bar height so it does not start under the
            // bar. setPadding replaces any earlier padding rather than adding to it.
            ViewGroup contentView = window.findViewById(android.R.id.content);
            contentView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        return this;
    }

    private int getStatusBarHeight() {
        // Looks up the platform dimen "status_bar_height". If the id is not found it is 0, the
        // height is 0 and no padding is added.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
