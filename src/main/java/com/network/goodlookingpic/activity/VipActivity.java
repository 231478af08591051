/*
 * Shows a single membership package, lets the user pick the "WECHAT" or "ALIPAY" payment channel,
 * and drives the purchase through a chain of authenticated JSON POST requests. On each resume
 * getData fetches the package list. Its main-thread callback stores packageBean, fills in the
 * price and term, and calls getPackage to show the current expiry when a token is stored. Tapping
 * pay runs createOrder, whose response feeds the order id into initiatePay, which turns the
 * channel-specific reply into arguments for PayUtils.pay. Network callbacks run off the main
 * thread and post every view change back through runOnUiThread, while payment outcomes arrive
 * through the PayResultListener registered for the activity's lifetime.
 */
package com.network.goodlookingpic.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.AliPayBean;
import com.network.goodlookingpic.bean.PackageBean;
import com.network.goodlookingpic.bean.ResultBean;
import com.network.goodlookingpic.bean.UserPackage;
import com.network.goodlookingpic.bean.WeiXinPayBean;
import com.network.goodlookingpic.listener.PayResultListener;
import com.network.goodlookingpic.statebar.Eyes;
import com.network.goodlookingpic.statebar.StatusBarUtils;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.network.goodlookingpic.utils.PayUtils;

import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.StaticFunctions;
import com.network.goodlookingpic.utils.Toasts;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vip支付界面
 */
public class VipActivity extends BaseActivity implements View.OnClickListener, PayResultListener {
    private ImageView ivBack;
    private TextView tvPrice, tvTime2, tvTime;
    private RelativeLayout rlTop;
    private TextView tvPay;
    private ImageView ivWx, ivZfb;
    /**
     * Holds this instance so the anonymous callbacks and the singletons can receive the activity
     * as a Context.
     */
    VipActivity activity;
    private TextView tvUser;
    /**
     * Package list from getData, assigned on the main thread; getPackage and createOrder read only
     * its first entry, and createOrder does nothing while it is still null.
     */
    private PackageBean packageBean;
    /**
     * Channel sent as payChannel: "WECHAT" by default from onCreate, switched to "ALIPAY" or back
     * by the row taps in onClick.
     */
    private String payFlag;
    private WeiXinPayBean mWeiXinPayBean;
    private AliPayBean mAliPayBean;
    private ResultBean mPayResultBean;
    /**
     * Order id taken from the last successful pay response; the local orderId of the same name in
     * createOrder's callback does not touch this field.
     */
    private String orderId;
    private RelativeLayout rlWx;
    private RelativeLayout rlAli;
    private AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        activity=VipActivity.this;
        // The success dialog is built once up front so onPaySuccess only has to show it;
        // setCancelable(true) lets the user dismiss it before the timed close.
        View view = View.inflate(this, R.layout.dialog2, null);
        mDialog=new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT).setView(view).setCancelable(true).create();
        payFlag="WECHAT";
        // This registration is paired with removeListener in onDestroy, so the activity receives
        // payment results from PayListenerUtils only while it exists.
        PayListenerUtils.getInstance(activity).addListener(this);
        initView();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayListenerUtils.getInstance(activity).removeListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Views and the status bar are set up again and the package list is reloaded on every
        // resume, so coming back from LoginActivity after signing in refreshes the price, term and
        // expiry using the new token.
        initView();
        getData();
    }
    private void initView() {
        ivZfb=findViewById(R.id.ivZfb);
        ivWx=findViewById(R.id.ivWx);
        rlWx=findViewById(R.id.rlWx);
        rlAli=findViewById(R.id.rlAli);
        tvTime=findViewById(R.id.tvTime);
        tvTime2=findViewById(R.id.tvTime2);
        tvPrice=findViewById(R.id.tvPrice);
        rlTop=findViewById(R.id.rlTop);
        tvPay=findViewById(R.id.tvPay);
        ivBack=findViewById(R.id.ivBack);
        tvUser=findViewById(R.id.tvUser);
        ivBack.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        rlWx.setOnClickListener(this);
        rlAli.setOnClickListener(this);
        // The stored local number takes priority over the nickname; when both are empty, tvUser
        // keeps its layout text.
        if (!TextUtils.isEmpty(SpUtil.getInstance().getString("localNumber"))) {
            tvUser.setText(SpUtil.getInstance().getString("localNumber"));
        }else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("nickName"))) {
            tvUser.setText(SpUtil.getInstance().getString("nickName"));
        }
        // On API 22 and below the status bar is handled by StatusBarUtils; newer versions get a
        // translucent bar with dark mode through Eyes.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            StatusBarUtils.with(this)
                    .setIsActionBar(false)
                    .clearActionBarShadow()
                    .init();
        }else{
            Eyes.translucentStatusBar(activity, true);
            Eyes.setBarDarkMode(activity);
        }
    }
    /**
     * 获取已购买的套餐
     */
    private void getPackage() {
        // The map stays empty, so the body is "{}" and the server identifies the user only by the
        // bearer token header.
        Map<String, String> map = new HashMap(2);
        Gson gson = new Gson();
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.example/api/user/getUserPackage")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body).build();

        // Each request builds its own client with 30-second connect, read and write timeouts.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs on an OkHttp worker thread, so only the parsing happens here
                // and every view update is posted to the main thread.
                String result = response.body().string();
                Log.e("onResponse,{}", "获取购买的套餐：" + result);
                String code = null, message = null, data = null, userPackage = null;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Keys are read in the order code, data, message; a missing key throws, which
                    // leaves that key and the later ones null while the earlier ones keep their
                    // values.
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                    // data is parsed again to reach the nested userPackage. If data is not an
                    // object, or userPackage is JSON null, userPackage stays null.
                    jsonObject = new JSONObject(data);
                    if (!jsonObject.isNull("userPackage")) {
                        userPackage = jsonObject.get("userPackage").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any code other than "200", including a body that could not be parsed at all,
                // ends in a toast of the server message.
                if ("200".equals(code)) {
                    String finalUserPackage = userPackage;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With no purchased package, the listed package's validity days are
                            // shown, which works because getPackage is only called after getData
                            // has assigned packageBean. Otherwise the whole body is parsed again
                            // into UserPackage to read data.userPackage.expireTime.
                            if (TextUtils.isEmpty(finalUserPackage)) {
                                tvTime.setText("有效期：" + packageBean.data.get(0).validDays + "天");
                            } else {
                                UserPackage mUserPackageBean = new Gson().fromJson(result, UserPackage.class);
                                tvTime.setText("到期时间：" + mUserPackageBean.data.userPackage.expireTime);
                            }
                        }
                    });
                } else {
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, finalMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * 获取套餐列表
     */
    private void getData() {
        // Filters for the package list, all sent as strings, e.g.
        // {"packType":"1","productCode":"meiyan","sysType":"0"}; the key order follows the
        // HashMap.
        Map<String, String> map = new HashMap(2);
        Gson gson = new Gson();
        map.put("packType", "1");
        map.put("productCode", "meiyan");
        map.put("sysType", "0");
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.example/api/guest/getPackageList")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body).build();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("onResponse,{}", "套餐列表：" + result);
                String code = null, message = null, data = null;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A 200 code is only trusted when data holds at least one package, because the
                // main-thread code reads data[0].
                if ("200".equals(code) && !TextUtils.isEmpty(data) && !"[]".equals(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // packageBean is assigned here on the main thread before getPackage
                            // can run, which is the order getPackage relies on.
                            packageBean= new Gson().fromJson(result, PackageBean.class);
                            tvTime2.setText("使用期限：" + packageBean.data.get(0).validDays + "天");
                            // The price shown is StaticFunctions.fen2yuan of the first package's
                            // amt, prefixed with ¥.
                            tvPrice.setText("¥"+ StaticFunctions.fen2yuan(packageBean.data.get(0).amt));
                            // With a stored token the expiry is fetched; without one, the first
                            // package's validity days are shown directly, e.g. "有效期：30天" for a
                            // validDays of 30.
                            if (!TextUtils.isEmpty(SpUtil.getInstance().getString("token"))) {
                                getPackage();
                            }else {
                                tvTime.setText( "有效期：" + packageBean.data.get(0).validDays + "天");
                            }
                        }
                    });
                } else {
                    // message is copied into an effectively final local because the anonymous
                    // Runnable can only capture such variables.
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                        }
                    });

                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvPay:
                // Without the isTrueLogin flag the tap opens LoginActivity and returns before any
                // order is created.
                if (!SpUtil.getInstance().getBoolean("isTrueLogin")){
                    startActivity(new Intent(activity,LoginActivity.class));
                    return;
                }
                createOrder();
                break;
            // The two channel rows exclude each other: each swaps the agree and disagree icons and
            // sets payFlag, which createOrder's callback later passes to initiatePay.
            case R.id.rlWx:
                ivZfb.setBackground(getResources().getDrawable(R.mipmap.icon_disagree));
                ivWx.setBackground(getResources().getDrawable(R.mipmap.icon_agree));
                payFlag="WECHAT";
                break;
            case R.id.rlAli:
                ivZfb.setBackground(getResources().getDrawable(R.mipmap.icon_agree));
                ivWx.setBackground(getResources().getDrawable(R.mipmap.icon_disagree));
                payFlag="ALIPAY";
                break;
        }
    }
    /**
     * 创建支付订单
     */
    private void createOrder() {
        // 套餐列表尚未加载时无法下单
        if (packageBean == null) {
            return;
        }
        Map<String, Object> map = new HashMap(2);
        Gson gson = new Gson();
        // Only the first package in the list is ordered, using its id and amt as goodsId and amt.
        map.put("goodsId", packageBean.data.get(0).id);
        map.put("amt", packageBean.data.get(0).amt);
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.example/api/pay/createOrder")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body).build();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // 友盟统计：创建订单事件
                UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE, "");
                Map<String, Object> umengEventParams = new HashMap<>();
                umengEventParams.put("type", "创建VIP4次卡订单");
                MobclickAgent.onEventObject(activity,"event_creatorder0002", umengEventParams);
                Log.e("onResponse,{}", "创建订单：" + result);
                JSONObject jsonObject = null;
                String code = null, message = null, data = null, orderId = null;
                try {
                    jsonObject = new JSONObject(result);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                    // The nested data object must hold an orderId string; if it is missing, the
                    // JSONException leaves orderId null after code, data and message have already
                    // been read.
                    jsonObject = new JSONObject(data);
                    orderId = jsonObject.getString("orderId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    // initiatePay runs on the main thread and reads payFlag at that moment, so a
                    // channel switch made while the order request was in flight still applies to
                    // this payment.
                    String finalOrderId = orderId;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initiatePay(finalOrderId, payFlag);
                        }
                    });
                } else {
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toasts.show(activity, finalMessage);
                        }
                    });

                }
            }
        });
    }
    /**
     * 发起支付
     */
    private void initiatePay(String orderId, String payFlag) {
        // Sends the order id and the chosen channel as strings, so the body looks like
        // {"orderId":"...","payChannel":"ALIPAY"}.
        Map<String, String> map = new HashMap(2);
        map.put("orderId", orderId);
        map.put("payChannel", payFlag);
        Gson gson = new Gson();
        String paramStr = gson.toJson(map);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url("https://api.example/api/pay/sendBuy")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body).build();

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                Log.e("onResponse,{}", "支付订单的接口：" + result);
                JSONObject jsonObject = null;
                String code = null, message = null;
                try {
                    jsonObject = new JSONObject(result);
                    code = jsonObject.get("code").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // payFlag here is the method parameter captured by the callback, not the field, so
                // the reply is decoded for the channel passed when initiatePay was called.
                if ("200".equals(code)) {
                    if (payFlag.equals("WECHAT")) {
                        Log.e("CompanyNamePackagesActi", "微信支付");
                        // The same body is decoded again with Gson into the channel's bean; only
                        // an inner data code of "SUCCESS" leads on to PayUtils, and any other
                        // inner code ends without feedback.
                        mWeiXinPayBean = new Gson().fromJson(result, WeiXinPayBean.class);
                        if (mWeiXinPayBean.getData().getCode().equals("SUCCESS")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String AppId = mWeiXinPayBean.getData().getAppid();
                                    String PartnerId = mWeiXinPayBean.getData().getPartnerid();
                                    String PrepayId = mWeiXinPayBean.getData().getPrepayid();
                                    String Pageage = mWeiXinPayBean.getData().getPackageX();
                                    String NonceStr = mWeiXinPayBean.getData().getNoncestr();
                                    String Time = mWeiXinPayBean.getData().getTimestamp();
                                    String Sign = mWeiXinPayBean.getData().getSign();
                                    VipActivity.this.orderId=mWeiXinPayBean.getData().getOrderId();
                                    // PayUtils.getInstance is called with the activity before the
                                    // static pay call.
                                    PayUtils.getInstance(activity);
                                    // The seven WECHAT fields are joined into one string with the
                                    // separators ! @ # $ & * in this order, e.g.
                                    // appid!partner@prepay#package$nonce&time*sign, and handed to
                                    // PayUtils.pay with type 1.
                                    PayUtils.pay(1, AppId + "!" + PartnerId + "@" + PrepayId + "#" + Pageage + "$" + NonceStr + "&" + Time + "*" + Sign);
                                }
                            });
                        }
                    } else if (payFlag.equals("ALIPAY")) {
                        Log.e("VipActivity", "支付宝支付");
                        mAliPayBean = new Gson().fromJson(result, AliPayBean.class);
                        if (mAliPayBean.getData().getCode().equals("SUCCESS")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For ALIPAY the server supplies a ready orderInfo string,
                                    // which is passed unchanged to PayUtils.pay with type 2.
                                    VipActivity.this.orderId=mAliPayBean.getData().getOrderId();
                                    String orderInfo = mAliPayBean.getData().getOrderInfo();
                                    PayUtils.getInstance(activity);
                                    PayUtils.pay(2, orderInfo);
                                }
                            });
                        }
                    }
                } else {
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, finalMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
                }


            }
        });
    }

    /**
     * Shows the success dialog, then after 2000 ms dismisses it, shows a toast and closes the
     * activity.
     */
    @Override
    public void onPaySuccess() {
        //充值成功
        mDialog.show();
        // The Handler is bound to the Looper of the thread that calls onPaySuccess, so the delayed
        // close runs on that thread.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                mDialog.dismiss();
                Toasts.show(activity,"支付成功！");
                finish();
            }
        }, 2000);

    }

    /**
     * Errors are not shown to the user; the screen stays open with the same package and channel
     * selected.
     */
    @Override
    public void onPayError() {

    }

    /**
     * Cancellation likewise leaves the screen unchanged, so tapping pay again creates a new order.
     */
    @Override
    public void onPayCancel() {
    }
}
