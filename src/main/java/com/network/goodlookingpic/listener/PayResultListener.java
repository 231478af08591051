/*
 * Callbacks for the three outcomes of a payment: success, cancellation, error.
 */
package com.network.goodlookingpic.listener;

public interface PayResultListener {
    void onPaySuccess();

    void onPayCancel();

    void onPayError();
}
