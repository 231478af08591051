/*
 * Two callbacks for the outcome of a permission request, succeeded or not.
 */
package com.network.goodlookingpic.listener;

public interface PermissionListener {
    void onSucceed();

    void onFiled();
}
