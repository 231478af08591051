/*
 * Gives the absolute path of the external storage root; the class holds no state.
 */
package com.network.goodlookingpic.utils;

import android.os.Environment;

public class MemoryManager {

    public MemoryManager() {

    }

    /**
     * 外部存储（SD卡）根目录
     */
    public static String getPhoneOutSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
