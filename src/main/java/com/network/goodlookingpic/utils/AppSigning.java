/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate, read from the package
 * manager, as uppercase hex byte pairs joined by colons.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用签名信息
 */
public class AppSigning {

    /**
     * 签名证书的 SHA1，十六进制大写、冒号分隔；取不到时返回 ""
     */
    public static String getSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Only the first signature is hashed. The 20-byte SHA-1 digest gives 20 pairs and 19
            // colons, 59 characters in all.
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(":");
                }
                // & 0xff gives the unsigned value 0–255, so for example byte -1 becomes 255 and
                // prints as "FF".
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed package lookup or an unavailable digest algorithm,
            // ends in the empty string.
            return "";
        }
    }
}
