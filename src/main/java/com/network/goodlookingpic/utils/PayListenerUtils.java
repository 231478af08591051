/*
 * Process-wide singleton that passes payment outcomes on to registered listeners. Screens add and
 * remove themselves. A payment callback then calls addSuccess, addCancel or addError, and each
 * listener registered at that moment gets the matching call. Only getInstance is synchronized; the
 * listener list itself is not.
 */
package com.network.goodlookingpic.utils;

import android.content.Context;

import com.network.goodlookingpic.listener.PayResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付结果分发：全局单例，支付结果回调给所有注册的页面
 */
public class PayListenerUtils {
    private static PayListenerUtils instance;
    /**
     * Holds each listener at most once, by strong reference, until removeListener is called.
     */
    private final List<PayResultListener> resultList = new ArrayList<>();

    private PayListenerUtils() {

    }

    /**
     * Lazily creates the single instance under the class lock, so concurrent first calls share one
     * object.
     */
    public static synchronized PayListenerUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayListenerUtils();
        }
        return instance;
    }

    public void addListener(PayResultListener listener) {
        // A listener registered twice still gets one callback per event.
        if (!resultList.contains(listener)) {
            resultList.add(listener);
        }
    }

    public void removeListener(PayResultListener listener) {
        // Removing a listener that was never added does nothing.
        resultList.remove(listener);
    }

    /**
     * 回调里页面可能关闭并注销自己，所以遍历副本
     */
    public void addSuccess() {
        for (PayResultListener listener : new ArrayList<>(resultList)) {
            listener.onPaySuccess();
        }
    }

    public void addCancel() {
        for (PayResultListener listener : new ArrayList<>(resultList)) {
            listener.onPayCancel();
        }
    }

    public void addError() {
        for (PayResultListener listener : new ArrayList<>(resultList)) {
            listener.onPayError();
        }
    }
}
