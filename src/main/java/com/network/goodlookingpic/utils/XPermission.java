/*
 * Runtime permission requests go through a chained builder: permissions() stores the list and
 * request() runs it. request() hands the listener to a fresh PermissionFragment together with only
 * the still-denied permissions, and attaches it. The fragment's onCreate starts the system
 * request. Its onRequestPermissionsResult removes the fragment and calls onSucceed or onFiled,
 * guarded so it reports once.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.network.goodlookingpic.listener.PermissionListener;

import java.util.List;

/**
 * 运行时权限申请：已全部授权时直接回调 onSucceed，否则通过一个无界面的 Fragment 申请，
 * 结果在该 Fragment 的 onRequestPermissionsResult 中回调一次。
 */
public class XPermission {
    private static final String TAG = "XPermission";
    private Activity activity;
    /**
     * Defaults to an empty array rather than null.
     */
    private String[] permissions = new String[0];

    public XPermission(Activity activity) {
        this.activity = activity;
    }

    public XPermission permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * The activity must be a FragmentActivity, or the cast below throws ClassCastException.
     */
    public void request(PermissionListener listener) {
        List<String> deniedList = PermissionUtils.getDeniedList(activity, permissions);
        if (deniedList.isEmpty()) {
            listener.onSucceed();
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        // Only the still-denied permissions are asked for, not the full list.
        fragment.permissions = deniedList.toArray(new String[0]);
        fragment.listener = listener;
        ((FragmentActivity) activity).getSupportFragmentManager()
                .beginTransaction()
                .add(fragment, TAG)
                .commitNowAllowingStateLoss();
    }

    /**
     * 无界面 Fragment，只用来申请权限并接收结果
     */
    public static class PermissionFragment extends Fragment {
        private static final int REQUEST_CODE = 1001;
        private String[] permissions;
        /**
         * Set directly before commit and not saved in arguments, so a fragment restored after
         * recreation has both fields null.
         */
        private PermissionListener listener;
        /**
         * Stops a second result delivery from calling the listener again.
         */
        private boolean isDone;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null || listener == null) {
                // 页面重建后恢复出来的实例没有回调，直接移除
                removeSelf();
                return;
            }
            // The fragment's own requestPermissions routes the answer to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || isDone || listener == null) {
                return;
            }
            isDone = true;
            // An empty results array, which means the request was interrupted, counts as denied.
            boolean granted = grantResults.length > 0;
            // One non-granted entry fails the whole request, e.g. {granted, denied} leads to
            // onFiled.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            // The fragment removes itself before the callback, so the listener runs with the
            // removal already queued.
            removeSelf();
            if (granted) {
                listener.onSucceed();
            } else {
                listener.onFiled();
            }
        }

        private void removeSelf() {
            // isAdded prevents removing a fragment that is not attached.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
