/*
 * Stand-in for the Pangle (ByteDance / CSJ) ad SDK class com.bytedance.sdk.openadsdk.TTAdSdk,
 * which no package registry serves. Only the members MyApplication calls. This stand-in shows no
 * ads: init() just reports success.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private TTAdSdk() {
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        if (callback != null) {
            callback.success();
        }
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
