/*
 * Stand-in for com.github.gzuliyujiang.oaid.DeviceIdentifier of the Android_CN_OAID library
 * (device identifier helper), which no package registry serves. Only the members the app calls:
 * register(Application) and getOAID(Context). There is no vendor OAID service here, so getOAID
 * answers from the device's own id (ANDROID_ID), "" when there is none.
 */
package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static void register(Application app) {
    }

    public static String getOAID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
