/*
 * Shows one order's details and lets the user copy its id, pay for it while unpaid, or save its
 * pictures to the device once paid. onCreate reads the orderId, orderType and fromOrderList
 * extras, registers with PayListenerUtils, finds the views, then calls getOrderInfo. That POST
 * fills orderInfoBean and sets every order-dependent view. For orderState 9 with an orderType
 * other than 1, it also chains getOrder, which fills orderPaiedBean. A tap on tvSave reads those
 * two beans to choose between saving and paying, and paying goes through initiatePay, which hands
 * the server's reply to PayUtils. A pay-success callback reopens this screen for the same order so
 * the new state is loaded.
 */
package com.network.goodlookingpic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.shinichi.library.tool.image.DownloadPictureUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.AliPayBean;
import com.network.goodlookingpic.bean.OrderInfoBean;
import com.network.goodlookingpic.bean.OrderPaiedBean;
import com.network.goodlookingpic.bean.ResultBean;
import com.network.goodlookingpic.bean.WeiXinPayBean;
import com.network.goodlookingpic.listener.OnSaveListener;
import com.network.goodlookingpic.listener.PayResultListener;
import com.network.goodlookingpic.listener.PermissionListener;
import com.network.goodlookingpic.utils.AppManager;
import com.network.goodlookingpic.utils.CommonDialogUtils;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.network.goodlookingpic.utils.PayUtils;

import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.StaticFunctions;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;
import com.network.goodlookingpic.utils.XPermission;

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
 * Implements PayResultListener so that PayListenerUtils can report the outcome of a payment
 * started from initiatePay; only onPaySuccess acts on it.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, PayResultListener {
    /**
     * Set to this in onCreate; the network callbacks use it to get back to the UI thread and as
     * the Context for toasts, Glide and intents.
     */
    OrderDetailActivity activity;
    private LinearLayout llPhoto;
    private RelativeLayout rlLoading;
    private ImageView ivShuiYin;
    private AlertDialog mDialog;
    final Bitmap[] bitmap = new Bitmap[1];
    /**
     * Filled on the UI thread by getOrder; it stays null until that request succeeds, and until
     * then the save branch of tvSave does nothing past the login check.
     */
    private OrderPaiedBean orderPaiedBean;//已付款订单信息
    /**
     * Filled by getOrderInfo on success; onClick reads orderState, packType, totalAmt and orderId
     * from its data.
     */
    private OrderInfoBean orderInfoBean;
    private ResultBean mPayResultBean;
    /**
     * Order id taken from the orderId extra; it is sent as orderId by all three requests and
     * passed on when this screen reopens itself after payment.
     */
    private String payId;

    private TextView tv1, tvFinish, tvDesc;
    private LinearLayout llAdd;
    private TextView tvSave;
    /**
     * Read from the extra in onCreate, where 0 is the default; the value 1 makes initView hide tv1
     * and tvFinish.
     */
    private int fromOrderList = 0;//是否从订单列表跳过来的
    /**
     * Becomes 1 after the first tap on tvSave sends a user without the isTrueLogin flag to
     * LoginActivity, so later taps skip that prompt.
     */
    private int isShow = 0;
    /**
     * Value 1 hides llPhoto, and for a paid order it also hides tvSave and skips getOrder; any
     * other value, 0 by default, keeps them.
     */
    private int orderType;//订单类型
    private RelativeLayout rl1, rl2, rlTop;
    private TextView tvId;
    private TextView tvCopy;//复制
    private TextView tvName;//商品名称
    private TextView tvSize;//规格尺寸
    private TextView tvTime;//下单时间
    private TextView tvPrice;//价格
    private TextView tvAdd;//加值
    private TextView tvAllPrice;//总价
    private ImageView iv1, iv2;

    private ImageView ivBack;

    /**
     * Builds the intent that opens this screen for one order; only orderId is set here, so
     * orderType and fromOrderList read as 0 unless the caller adds them, as onPaySuccess does.
     */
    public static Intent actionView(Context context, String orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetail);
        // These extras must be read before initView, which uses orderType and fromOrderList to
        // choose visibilities.
        payId = getIntent().getStringExtra("orderId");
        orderType = getIntent().getIntExtra("orderType", 0);
        fromOrderList = getIntent().getIntExtra("fromOrderList", 0);//是否从订单列表跳过来的
        activity = this;
        // Registered here and removed in onDestroy, so the pay result callbacks are wired to this
        // screen for its lifetime.
        PayListenerUtils.getInstance(this).addListener(this);
        View inflate = View.inflate(activity, R.layout.dialog, null);
        mDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setView(inflate).setCancelable(true).create();

        // initView must run before getOrderInfo, because its callbacks write into the views found
        // there.
        initView();
        getOrderInfo();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same listener that onCreate added, through the activity field set there.
        PayListenerUtils.getInstance(activity).removeListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        llPhoto = findViewById(R.id.llPhoto);
        rlLoading = findViewById(R.id.rlLoading);
        ivShuiYin = findViewById(R.id.ivShuiYin);

        tv1 = findViewById(R.id.tv1);
        tvFinish = findViewById(R.id.tvFinish);
        tvDesc = findViewById(R.id.tvDesc);
        llAdd = findViewById(R.id.llAdd);
        tvSave = findViewById(R.id.tvSave);
        rl1 = findViewById(R.id.rl1);
        rl2 = findViewById(R.id.rl2);
        rlTop = findViewById(R.id.rlTop);
        tvId = findViewById(R.id.tvId);
        tvCopy = findViewById(R.id.tvCopy);
        tvName = findViewById(R.id.tvName);
        tvSize = findViewById(R.id.tvSize);
        tvTime = findViewById(R.id.tvTime);
        tvPrice = findViewById(R.id.tvPrice);
        tvAdd = findViewById(R.id.tvAdd);
        tvAllPrice = findViewById(R.id.tvAllPrice);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        iv1 = findViewById(R.id.iv1);
        iv2 = findViewById(R.id.iv2);

        tvCopy.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        // orderType 1 hides the photo block from the start; getOrderInfo may also hide it later,
        // for orderState 4.
        if (orderType == 1) {
            llPhoto.setVisibility(View.GONE);
        } else {
            llPhoto.setVisibility(View.VISIBLE);
        }

        // With value 1, neither tv1 nor tvFinish is shown, so the tvFinish route to MainActivity
        // is not offered.
        if (fromOrderList == 1) {
            tv1.setVisibility(View.GONE);
            tvFinish.setVisibility(View.GONE);
        } else {
            tv1.setVisibility(View.VISIBLE);
            tvFinish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取已付款的订单信息，用于保存到手机
     * 获取接口：/api/user/orderInfoV2
     * 方式：POST
     * 参数：orderId String 订单号
     */
    private void getOrder() {
        // The loading overlay shown here is hidden again on the UI thread in every callback path.
        rlLoading.setVisibility(View.VISIBLE);
        // The body is a JSON object with the single key orderId; for example, payId "A1" gives
        // {"orderId":"A1"}.
        Map<Object, Object> params = new HashMap<>(2);
        Gson gson = new Gson();
        params.put("orderId", payId);
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        // The Authorization header is built from the value SpUtil holds under "token", prefixed
        // with "Bearer ".
        Request request = new Request.Builder()
                .url("https://photo-api.example/api/user/orderInfoV2")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        // A new client with 30-second connect, read and write timeouts is built for each request.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        Call call = client.newCall(request);
        // enqueue runs the call off the main thread, so both callbacks go back through
        // runOnUiThread before touching views or the fields the UI reads.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String s = e.getMessage();
                Log.e("onFailure", s);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept as a string and parsed twice: once
                // into a JSONObject for the checks, and once into the bean by Gson.
                final String responseString = response.body().string();
                Log.e("onResponse,{}", "订单详情：" + responseString);
                JSONObject jsonObject = null;
                String errno = null;
                String result = null;
                String message = null;
                // JSONObject.get throws JSONException for a missing key, and values read before
                // the throw are kept; a reply with a code but no data leaves result null, which
                // fails the check below.
                try {
                    jsonObject = new JSONObject(responseString);
                    errno = jsonObject.get("code").toString();
                    result = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs code "200" and a non-empty data; a body that fails to parse leaves
                // errno null and takes the else branch.
                if ("200".equals(errno) && !TextUtils.isEmpty(result)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlLoading.setVisibility(View.GONE);
                            // Stored for the save branch of tvSave; nothing is drawn from it here.
                            orderPaiedBean = new Gson().fromJson(responseString, OrderPaiedBean.class);
                        }
                    });
                } else {
                    // Copied into an effectively final local so that the Runnable can capture it;
                    // it is null when the reply lacked a message or failed to parse.
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlLoading.setVisibility(View.GONE);
                            Toasts.show(activity, finalMessage);
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取订单的详细信息：
     * 获取接口：/api/user/orderDetail
     * 方式：POST
     * 参数：orderId String 订单号
     */
    private void getOrderInfo() {
        // Uses the same request and callback pattern as getOrder, against orderDetail; on success
        // it drives every view that depends on the order.
        rlLoading.setVisibility(View.VISIBLE);
        Map<Object, Object> params = new HashMap<>(2);
        Gson gson = new Gson();
        params.put("orderId", payId);
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder()
                .url("https://photo-api.example/api/user/orderDetail")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String s = e.getMessage();
                Log.e("onFailure", s);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseString = response.body().string();
                Log.e("onResponse,{}", "订单详情信息：" + responseString);
                JSONObject jsonObject = null;
                String errno = null;
                String result = null;
                String message = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    errno = jsonObject.get("code").toString();
                    result = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(errno) && !TextUtils.isEmpty(result)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A screen closed before the answer came has nothing left to show it.
                            if (isDestroyed()) {
                                return;
                            }
                            rlLoading.setVisibility(View.GONE);
                            orderInfoBean = new Gson().fromJson(responseString, OrderInfoBean.class);
                            // iv1 always gets idphotoHd; ivShuiYin gets the ic_shuiyin image only
                            // when orderState is not 9.
                            Glide.with(activity).load(orderInfoBean.data.idphotoHd).into(iv1);
                            if (orderInfoBean.data.orderState != 9) {
                                Glide.with(activity).load(R.mipmap.ic_shuiyin).into(ivShuiYin);
                            }
                            // Without idphotoTypesetting the second image block rl2 is hidden;
                            // with it, iv2 shows that picture and rl1 gets the whitestoke
                            // background.
                            if (TextUtils.isEmpty(orderInfoBean.data.idphotoTypesetting)) {
                                rl2.setVisibility(View.GONE);
                            } else {
                                Glide.with(activity).load(orderInfoBean.data.idphotoTypesetting).into(iv2);
                                rl1.setBackground(getResources().getDrawable(R.drawable.whitestoke));
                            }
                            // Each amount is passed through StaticFunctions.fen2yuan before "¥" is
                            // prepended; totalAmt goes to tvAllPrice here and packageAmt to
                            // tvPrice below.
                            tvAllPrice.setText("¥" + StaticFunctions.fen2yuan(orderInfoBean.data.totalAmt));
                            if (!TextUtils.isEmpty(orderInfoBean.data.professionSd)) {
                                tvSize.setText("规格尺寸：" + orderInfoBean.data.professionSd);
                            } else {
                                tvSize.setVisibility(View.GONE);
                            }
                            tvName.setText("商品名称：" + orderInfoBean.data.packageName);
                            tvId.setText("订单编号：" + orderInfoBean.data.orderId);
                            tvTime.setText("下单时间：" + orderInfoBean.data.createTime);
                            tvPrice.setText("¥" + StaticFunctions.fen2yuan(orderInfoBean.data.packageAmt));
                            // Each valueAdded entry becomes name, then "¥", then fen2yuan of its
                            // amt, and entries are joined with newlines; for example, two entries
                            // give "name1¥x" on one line and "name2¥y" on the next. A null or
                            // empty list hides llAdd.
                            if (orderInfoBean.data.valueAdded != null && orderInfoBean.data.valueAdded.size() != 0) {
                                llAdd.setVisibility(View.VISIBLE);
                                String add = "";
                                for (int i = 0; i < orderInfoBean.data.valueAdded.size(); i++) {
                                    if (i == 0) {
                                        add = add + orderInfoBean.data.valueAdded.get(i).name + "¥" + StaticFunctions.fen2yuan(orderInfoBean.data.valueAdded.get(i).amt);
                                    } else {
                                        add = add + "\n" + orderInfoBean.data.valueAdded.get(i).name + "¥" + StaticFunctions.fen2yuan(orderInfoBean.data.valueAdded.get(i).amt);
                                    }
                                }
                                tvAdd.setText(add);
                            } else {
                                llAdd.setVisibility(View.GONE);
                            }

                            // State 9 is labelled paid, 1 waiting for payment and 4 expired; any
                            // other state leaves tvSave and tvDesc unchanged here.
                            if (orderInfoBean.data.orderState == 9) {
                                if (orderType == 1) {
                                    tvSave.setVisibility(View.GONE);
                                } else {
                                    // This is the only call to getOrder, so orderPaiedBean is
                                    // loaded only for paid orders whose orderType is not 1.
                                    getOrder();
                                    tvSave.setVisibility(View.VISIBLE);
                                }

                                tvSave.setBackgroundColor(Color.parseColor("#765FFF"));
                                tvSave.setText("保存到手机");
                                tvDesc.setText("已支付");
                            } else if (orderInfoBean.data.orderState == 1) {
                                tvSave.setVisibility(View.VISIBLE);
                                tvSave.setBackgroundColor(Color.parseColor("#765FFF"));
                                tvDesc.setText("待支付");
                                tvSave.setText("去支付");
                            } else if (orderInfoBean.data.orderState == 4) {
                                // An expired order hides both the photo block and tvSave, so
                                // neither save nor pay can be tapped.
                                llPhoto.setVisibility(View.GONE);
                                tvSave.setVisibility(View.GONE);
                                tvDesc.setText("已过期");
                            }
                        }
                    });
                } else {
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlLoading.setVisibility(View.GONE);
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
            case R.id.tvFinish:
                AppManager.finishAllActivity();//清空所有已打开的activity
                startActivity(new Intent(activity, MainActivity.class));
                break;
            case R.id.tvCopy:
                // The order id is known only once the detail request has succeeded.
                if (orderInfoBean == null) {
                    break;
                }
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the orderId text is copied; the clip label is fixed.
                ClipData clip = ClipData.newPlainText("Label", orderInfoBean.data.orderId);
                clipboard.setPrimaryClip(clip);
                Toasts.show(activity, "复制成功");
                break;
            case R.id.tvSave:
                // tvSave means save for state 9 and pay for every other state that reaches this
                // branch. It is shown only once the detail request has succeeded.
                if (orderInfoBean.data.orderState == 9) {//已支付保存
                    // packType 2 hands saving to MoreBeautySaveToPhoneActivity with the same order
                    // id and closes this screen.
                    if (orderInfoBean.data.packType == 2) {
                        startActivity(MoreBeautySaveToPhoneActivity.actionView(activity, payId));
                        finish();
                    } else {
                        // The login prompt is shown only on the first tap while the stored
                        // isTrueLogin flag is false. isShow then stays 1, so the next tap goes on
                        // to the save path whatever the flag holds.
                        if (activity.isShow == 0 && !SpUtil.getInstance().getBoolean("isTrueLogin")) {
                            activity.isShow = 1;
                            Intent i = new Intent(activity, LoginActivity.class);
                            startActivity(i);
                        } else if (orderPaiedBean != null) {
                            // The pictures to save are known only once getOrder has succeeded.
                            new XPermission(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)//申请存储权限
                                    .request(new PermissionListener() {
                                        // Starts one download per entry in orderPaiedBean.data.
                                        // Each completion hides the overlay and shows its own
                                        // toast, so three pictures give three toasts, and the
                                        // overlay is hidden by whichever finishes first.
                                        @Override
                                        public void onSucceed() {
                                            rlLoading.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < orderPaiedBean.data.size(); i++) {
                                                DownloadPictureUtil.INSTANCE.downloadPicture(activity, orderPaiedBean.data.get(i), new OnSaveListener() {
                                                    @Override
                                                    public void onSuccess() {
                                                        rlLoading.setVisibility(View.GONE);
                                                        Toasts.show(activity, "保存成功");
                                                    }

                                                    @Override
                                                    public void onFail() {
                                                        rlLoading.setVisibility(View.GONE);
                                                        Toasts.show(activity, "下载失败");
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onFiled() {
                                            Toasts.show(activity, "保存失败请联系客服");
                                        }
                                    });
                        }
                    }
                } else {//待支付保存
                    // Any state other than 9 that reaches this branch opens the pay dialog with
                    // totalAmt; the negative button starts the "WECHAT" channel and the positive
                    // button "ALIPAY".
                    CommonDialogUtils.showPay(activity, orderInfoBean.data.totalAmt, new CommonDialogUtils.OnDialogListener() {
                        @Override
                        public void clickNegative() {
                            initiatePay(payId, "WECHAT");
                        }

                        @Override
                        public void clickPositive() {
                            initiatePay(payId, "ALIPAY");
                        }

                        @Override
                        public void clickFunction(String function) {

                        }
                    });
                }
                break;
        }
    }


    /**
     * 发起支付
     * 获取接口：/api/pay/sendBuy
     * 方式：POST
     * 参数：
     * orderId String 订单号
     * payChannel String 支付通道：支付宝：ALIPAY 微信：WECHAT
     */
    private WeiXinPayBean mWeiXinPayBean;
    /**
     * Set on the UI thread from the pay reply's data, for either channel.
     */
    private String orderId;//支付的订单id
    private AliPayBean mAliPayBean;
    private String payFlag;

    /**
     * Posts orderId and payChannel to sendBuy. flag is expected to be "WECHAT" or "ALIPAY"; any
     * other value with code 200 matches neither branch and starts nothing. The payId parameter is
     * what callers pass from the field of the same name.
     */
    private void initiatePay(String payId, String flag) {
        Map<Object, Object> params = new HashMap<>(2);
        params.put("orderId", payId);
        params.put("payChannel", flag);
        Gson gson = new Gson();
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder()
                .url("https://photo-api.example/api/pay/sendBuy")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String s = e.getMessage();
                Log.e("onFailure", s);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String responseString = response.body().string();
                Log.e("onResponse,{}", "支付订单的接口：" + responseString);
                JSONObject jsonObject = null;
                String errno = null;
                String message = null;
                try {
                    jsonObject = new JSONObject(responseString);
                    errno = jsonObject.get("code").toString();
                    // Unlike the other two requests, no data check is made here; each channel
                    // parses its own bean from the full body.
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(errno)) {
                    if (flag.equals("WECHAT")) {
                        Log.e("CompanyNamePackagesActi", "微信支付");
                        mWeiXinPayBean = new Gson().fromJson(responseString, WeiXinPayBean.class);
                        // The payment starts only when data.code equals "SUCCESS"; any other code
                        // ends without a message.
                        if (mWeiXinPayBean.getData().getCode().equals("SUCCESS")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String appid = mWeiXinPayBean.getData().getAppid();
                                    String partnerid = mWeiXinPayBean.getData().getPartnerid();
                                    String prepayid = mWeiXinPayBean.getData().getPrepayid();
                                    String aPackage = mWeiXinPayBean.getData().getPackageX();
                                    String noncestr = mWeiXinPayBean.getData().getNoncestr();
                                    String timestamp = mWeiXinPayBean.getData().getTimestamp();
                                    String sign = mWeiXinPayBean.getData().getSign();
                                    orderId = mWeiXinPayBean.getData().getOrderId();
                                    // PayUtils gets type 1 and the seven fields joined in this
                                    // fixed order with the separators ! @ # $ & *. For example,
                                    // appid a, partnerid p, prepayid r, package k, noncestr n,
                                    // timestamp t and sign s give "a!p@r#k$n&t*s".
                                    PayUtils.getInstance(activity).pay(1, appid + "!"
                                            + partnerid + "@"
                                            + prepayid + "#"
                                            + aPackage + "$"
                                            + noncestr + "&"
                                            + timestamp + "*"
                                            + sign);
                                }
                            });
                        }
                    } else if (flag.equals("ALIPAY")) {
                        Log.e("VipActivity", "支付宝支付");
                        mAliPayBean = new Gson().fromJson(responseString, AliPayBean.class);
                        if (mAliPayBean.getData().getCode().equals("SUCCESS")) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String orderInfo = mAliPayBean.getData().getOrderInfo();
                                    orderId = mAliPayBean.getData().getOrderId();
                                    // Type 2 receives the orderInfo string from the reply as it
                                    // is.
                                    PayUtils.getInstance(activity).pay(2, orderInfo);
                                }
                            });
                        }
                    }
                } else {
                    // A code other than "200" shows the server message as a short Toast.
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

    //支付回调
    @Override
    public void onPaySuccess() {
        // Reopens this screen for the same order, passing orderType on, and then finishes this
        // instance; the new instance reloads the details and so shows the state after payment.
        // When orderType is 1, fromOrderList 1 hides tv1 and tvFinish there.
        Intent intent = actionView(activity, payId);
        intent.putExtra("orderType", orderType);
        if (orderType == 1) {
            intent.putExtra("fromOrderList", 1);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onPayCancel() {
    }

    @Override
    public void onPayError() {
    }

}
