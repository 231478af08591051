/*
 * Callback pair reporting whether a save finished or failed.
 */
package com.network.goodlookingpic.listener;

public interface OnSaveListener {
    void onSuccess();

    void onFail();
}
