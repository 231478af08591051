/*
 * Records each activity passed to addActivity as a weak reference in one shared static list.
 * finishAllActivity finishes every recorded activity that is still alive and not already
 * finishing, then forgets them all.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity 管理：记录打开过的页面，退出/重新登录时一次关闭。
 * 页面关闭时不会移除记录，所以只保存弱引用。
 */
public class AppManager {
    private static final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityStack.add(new WeakReference<>(activity));
    }

    public static void finishAllActivity() {
        // The loop walks a copy, and the shared list is emptied before any finish call, so the
        // list starts fresh for later addActivity calls.
        List<WeakReference<Activity>> list = new ArrayList<>(activityStack);
        activityStack.clear();
        for (WeakReference<Activity> reference : list) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
