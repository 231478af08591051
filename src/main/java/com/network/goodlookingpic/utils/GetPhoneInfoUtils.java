/*
 * Reads install and device details from the system: the channel name, the installed version code,
 * the ANDROID_ID setting and the hardware address of the wlan0 interface. The channel comes from
 * manifest meta-data, with the build flavor as fallback. Failed lookups fall back to the flavor, 0
 * or the empty string.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.network.goodlookingpic.BuildConfig;

import java.net.NetworkInterface;
import java.util.Collections;

public class GetPhoneInfoUtils {

    /**
     * 渠道名：清单里的 UMENG_CHANNEL，没有配置时用打包渠道 BuildConfig.FLAVOR
     */
    public static String getChannelName(Context context) {
        String channelName = null;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Covers a missing meta-data bundle, a missing or empty key and a failed lookup alike.
        if (TextUtils.isEmpty(channelName)) {
            channelName = BuildConfig.FLAVOR;
        }
        return channelName;
    }

    /**
     * 当前安装的版本号
     */
    public static int getVersionCode(Context context) {
        try {
            // versionCode is read from the app's own PackageInfo, and a failed lookup returns 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 设备 ANDROID_ID，取不到时返回 ""
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    /**
     * wlan0 的 MAC 地址（如 "AA:BB:CC:DD:EE:FF"），取不到时返回 ""
     */
    public static String getMac(Context context) {
        try {
            // Only the interface named wlan0, compared ignoring case, is used. If no such
            // interface exists, the loop ends and "" is returned below.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    continue;
                }
                byte[] address = networkInterface.getHardwareAddress();
                // A wlan0 without a readable hardware address returns "" at once.
                if (address == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : address) {
                    if (sb.length() > 0) {
                        sb.append(":");
                    }
                    // Each byte becomes two uppercase hex digits; for example 0x0A gives "0A", and
                    // the pairs are joined by colons.
                    sb.append(String.format("%02X", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
