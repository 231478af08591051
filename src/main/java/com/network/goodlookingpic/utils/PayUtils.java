/*
 * Starts WeChat or Alipay payments from one order string and reports the Alipay outcome back to
 * the UI. getInstance must be called before pay, since it stores the context and activity in
 * static fields that the Alipay thread, the result handler and showMessage read. WeChat requests
 * are sent through the application's WeChat API object, and nothing in this class receives their
 * result. Alipay runs on a new thread and posts its result string to a static Handler. That
 * Handler shows a toast and notifies PayListenerUtils of success, cancel or error.
 */
package com.network.goodlookingpic.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.network.goodlookingpic.application.MyApplication;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 支付工具类
 **/

public class PayUtils {
    private static PayUtils instance;
    private static Context mContext;
    private static Activity mActivity;

    /**
     * 微信支付
     */
    public final static int PAY_TYPE_WX = 1;
    /**
     * 支付宝支付
     */
    public final static int PAY_TYPE_ALI = 2;

    private static String TAG = "PayUtils";

    static final int SDK_PAY_FLAG = 1001;     //标识主要为了 Handler 的处理

    private PayUtils() {

    }

    /**
     * 单例模式
     * @param context
     * @return
     */
    public static PayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayUtils();
        }
        mContext = context;
        // The context is cast to Activity, so passing a non-Activity context throws
        // ClassCastException; each call replaces both fields, so later callbacks use the latest
        // caller.
        mActivity = (Activity) context;
        return instance;
    }

    /**
     * 支付入口
     *
     * @param payType
     * @param payInfo
     */
    public static void pay(int payType, String payInfo) {
        switch (payType) {
            case PAY_TYPE_WX:
                toWXPay(payInfo);
                break;
            case PAY_TYPE_ALI:
                toAliPay(payInfo);
                break;
            default:
                break;
        }
    }

    /**
     * 微信支付
     *
     * @param payInfo
     */
    private static void toWXPay(String payInfo) {

        PayReq request = new PayReq();
        // payInfo packs seven fields in fixed order, separated by ! @ # $ & *; e.g. a!b@c#d$e&f*g
        // gives appId a, partnerId b, prepayId c, package d, nonce e, timestamp f, sign g. indexOf
        // finds the first occurrence, so a field must not contain any separator that follows it,
        // and a missing separator makes substring throw.
        request.appId = payInfo.substring(0, payInfo.indexOf("!"));
        request.partnerId = payInfo.substring(payInfo.indexOf("!") + 1, payInfo.indexOf("@"));
        //微信返回的支付交易会话ID
        request.prepayId = payInfo.substring(payInfo.indexOf("@") + 1, payInfo.indexOf("#"));
        request.packageValue = payInfo.substring(payInfo.indexOf("#") + 1, payInfo.indexOf("$"));
        //随机字符串
        request.nonceStr = payInfo.substring(payInfo.indexOf("$") + 1, payInfo.indexOf("&"));
        //时间戳
        request.timeStamp = payInfo.substring(payInfo.indexOf("&") + 1, payInfo.indexOf("*"));
        //签名
        request.sign = payInfo.substring(payInfo.indexOf("*") + 1);
        Log.e(TAG, "appId：" + request.appId);
        Log.e(TAG, "partnerId：" + request.partnerId);
        Log.e(TAG, "prepayId：" + request.prepayId);
        Log.e(TAG, "packageValue：" + request.packageValue);
        Log.e(TAG, "nonceStr：" + request.nonceStr);
        Log.e(TAG, "timeStamp：" + request.timeStamp);
        Log.e(TAG, "sign：" + request.sign);
        //调用微信支付
        MyApplication.getWxapi().sendReq(request);
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    private static void toAliPay(final String orderInfo) {
        Log.e(TAG, "orderInfo：" + orderInfo);
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                // pay blocks until the Alipay flow finishes, which is why this runs on its own
                // thread instead of the main one.
                String result = alipay.pay(orderInfo, true);
                //把支付宝返回结果交给 Handler 处理
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The result string is handed to mHandler, so the toast and listener calls run on
                // the handler's thread, not this one.
                mHandler.sendMessage(msg);

                Log.e(TAG, "aliresult--->" + result);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝  用
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //9000 订单支付成功
                    //6001 订单取消
                    showMessage("支付成功");
                    //成功后回调
                    PayListenerUtils.getInstance(mContext).addSuccess();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    showMessage("取消");
                    PayListenerUtils.getInstance(mContext).addCancel();
                } else {
                    showMessage("支付失败");
                    // Any status other than 9000 or 6001 counts as an error.
                    PayListenerUtils.getInstance(mContext).addError();
                }
            }
        }
    };

    public static void showMessage(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}
