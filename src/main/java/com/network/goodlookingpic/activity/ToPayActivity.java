package com.network.goodlookingpic.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.adapter.PackageAdapter;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.AliPayBean;
import com.network.goodlookingpic.bean.BgColorListBean;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.CreatOrderBean;
import com.network.goodlookingpic.bean.CreatPhotoBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.bean.OrderPackageBean;
import com.network.goodlookingpic.bean.OrderPackageBean2;
import com.network.goodlookingpic.bean.PackageListBean;
import com.network.goodlookingpic.bean.ResultBean;
import com.network.goodlookingpic.bean.UserPackage;
import com.network.goodlookingpic.bean.WeiXinPayBean;
import com.network.goodlookingpic.listener.PayResultListener;
import com.network.goodlookingpic.utils.CommonDialogUtils;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.network.goodlookingpic.utils.PayUtils;

import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.StaticFunctions;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;
import com.network.goodlookingpic.view.DrawableCenterTextView;
import com.network.goodlookingpic.view.FlowLayout;
import com.network.goodlookingpic.view.circle;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * Registered with PayListenerUtils as a PayResultListener from onCreate until onDestroy, so it
 * receives payment results for as long as it exists, including while another screen is in front.
 */
public class ToPayActivity extends BaseActivity implements View.OnClickListener, PayResultListener {
    /**
     * Self reference used as the Context and as the target of runOnUiThread inside the OkHttp
     * callbacks, which run off the main thread.
     */
    ToPayActivity activity;
    /**
     * Built once in onCreate and shown only during the three-second pause in onPaySuccess.
     */
    private AlertDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topay);
        // These extras are required: initView dereferences creatPhotoBean.data and
        // homeListBean.name, and getData reads colorBean.id, so a missing extra fails on first
        // use.
        creatPhotoBean = (CreatPhotoBean) getIntent().getSerializableExtra("creatPhotoBean");
        colorBean = (ColorBean.DataBean) getIntent().getSerializableExtra("colorBean");
        colorList = (ColorBean) getIntent().getSerializableExtra("colorList");
        homeListBean = (HomeListBean.DataBean) getIntent().getSerializableExtra("homeListBean");
        isChangeCloth = getIntent().getIntExtra("isChangeCloth",0);
        activity = ToPayActivity.this;
        //添加支付结果监听
        PayListenerUtils.getInstance(this).addListener(this);
        View dialogView = View.inflate(activity, R.layout.dialog2, null);
        mDialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).setCancelable(true).create();
        // initView must run after the extras are read, because it loads the photo URLs from
        // creatPhotoBean and the title from homeListBean.
        initView();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume also refreshes prices and the user package when the user
        // comes back from VipActivity, which is why the price additions and subtractions are
        // guarded by one-shot flags.
        getData();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addListener in onCreate, so a finished screen no longer receives payment
        // results.
        PayListenerUtils.getInstance(activity).removeListener(this);
    }
    private RelativeLayout rlTop,rlCloth,rlCheap,rlOrderLoding,rlVip;
    private ImageView ivBack,iv1,ivShuiYin,iv2;
    private DrawableCenterTextView tvOut;
    private TextView tvColthPrice,tvAll,tvOut2,tvPrice,tvName;
    private RecyclerView rvPackage;
    private TextView tvColorPrice,tvVip;
    private ImageView ivChoose;
    /**
     * Ids of the selected discount packages, in the order they were ticked; createOrder joins them
     * with commas.
     */
    private List<String> discountId;
    /**
     * Binds views and click listeners, and creates the discount id list and the five package lists
     * that getData later fills; it must run before any request callback touches these fields.
     */
    private void initView() {
        tvVip = findViewById(R.id.tvVip);
        rlOrderLoding = findViewById(R.id.rlOrderLoding);
        tvName = findViewById(R.id.tvName);
        llPay = findViewById(R.id.llPay);
        tvAll = findViewById(R.id.tvAll);
        discountId = new ArrayList<>();
        tvOut = findViewById(R.id.tvOut);
        tvOut2 = findViewById(R.id.tvOut2);
        ivChoose = findViewById(R.id.ivChoose);
        tvColorPrice = findViewById(R.id.tvColorPrice);
        rvPackage = findViewById(R.id.rvPackage);
        flCircle = findViewById(R.id.flCircle);
        // Vertical list that holds the discount packages (packType 4) once initStatus attaches a
        // PackageAdapter.
        rvPackage.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        tvColthPrice = findViewById(R.id.tvColthPrice);
        rlCheap = findViewById(R.id.rlCheap);
        rlCloth = findViewById(R.id.rlCloth);
        packageList1 = new ArrayList<>();
        packageList2 = new ArrayList<>();
        packageList3 = new ArrayList<>();
        packageList4 = new ArrayList<>();
        packageList5 = new ArrayList<>();
        rlVip = findViewById(R.id.rlVip);
        rlVip.setOnClickListener(this);
        tvPrice = findViewById(R.id.tvPrice);
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        iv1 = findViewById(R.id.iv1);
        ivShuiYin = findViewById(R.id.ivShuiYin);
        iv2 = findViewById(R.id.iv2);
        // Both photo URLs come from the creation response passed in the intent, and a fixed
        // watermark image is laid over the first photo.
        Glide.with(activity).load(creatPhotoBean.data.signle_photo).into(iv1);
        Glide.with(activity).load(R.mipmap.ic_shuiyin).into(ivShuiYin);
        Glide.with(activity).load(creatPhotoBean.data.typesetting_photo).into(iv2);
        ivChoose.setOnClickListener(this);
        tvOut.setOnClickListener(this);
        tvOut2.setOnClickListener(this);
        tvVip.setOnClickListener(this);
        tvName.setText(homeListBean.name);
    }

    private FlowLayout flCircle;
    private PackageAdapter packageAdapter;
    /**
     * Packages are split by packType. The first type 2 entry gives the base price and the goodsId,
     * the first type 3 entry gives the clothing-change fee, type 4 entries are the optional
     * discounts shown in rvPackage, and the first type 5 entry gives the all-color add-on price.
     */
    private List<PackageListBean> packageList1,packageList2,packageList3,packageList4,packageList5;
    /**
     * Posts professionId and colorId to fetch the packages and background colors for this photo.
     * On success the callback parses the reply into one of two bean types and hands it to the
     * matching initData overload on the UI thread.
     */
    private void getData() {
        // Every branch of the callback hides this overlay again, on failure, on a non-200 code and
        // on success.
        rlOrderLoding.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        // An absent or empty profession id is sent as the string "0" rather than being left out,
        // so the body always has both keys.
        if (homeListBean.id == null || TextUtils.isEmpty(homeListBean.id)){
            map.put("professionId", "0");
        }else {
            map.put("professionId", homeListBean.id);
        }
        map.put("colorId", colorBean.id);
        String json = gson.toJson(map);
        Log.e("paramStr:{}",json);
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/user/submitBeforePackage")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer "+SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        // A new client is built for each request with 30-second connect, read and write timeouts;
        // the other three requests repeat the same setup.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30L, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30L, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Call call = client.newCall(request);

        //得到的Call类就是向服务器发出的call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //连接服务器失败
                //该方法是当前为子线程
                Log.e("onFailure",e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlOrderLoding.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept in a string that is both inspected
                // as a JSONObject and parsed again with Gson on the UI thread.
                String string = response.body().string();
                Log.e("onResponse,{}", "获取套餐信息："+string);
                String code = null;
                String data = null;
                String msg = null;
                String userPackage = null;
                // Keys are read in this order: code, data, data.userPackage, message. A
                // JSONException stops at the first missing key and leaves the later variables
                // null. For example, a reply with no userPackage still has code "200" and a data
                // string, so it takes the success branch with a null userPackage and ends up on
                // the OrderPackageBean2 path.
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    userPackage = new JSONObject(jsonObject.get("data").toString()).get("userPackage").toString();
                    msg = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs both a "200" code and a non-empty data string. Any other reply
                // shows the message that was parsed, which is null if parsing stopped before the
                // message key.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    String finalUserPackage = userPackage;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlOrderLoding.setVisibility(View.GONE);
                            // The shape of data depends on whether the user owns a package: an
                            // empty userPackage is parsed as OrderPackageBean2, otherwise as
                            // OrderPackageBean. The two initData overloads do the same work on
                            // each.
                            if (TextUtils.isEmpty(finalUserPackage)){
                                OrderPackageBean2 bean = new Gson().fromJson(string, OrderPackageBean2.class);
                                initData(bean);
                            }else {
                                OrderPackageBean bean = new Gson().fromJson(string, OrderPackageBean.class);
                                initData(bean);
                            }
                        }
                    });

                } else {
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            rlOrderLoding.setVisibility(View.GONE);
                            Toasts.show(activity, finalMsg);
                        }
                    });
                }

            }
        });
    }
    /**
     * Background color options from the package response; initStatus draws one swatch per entry.
     */
    private List<BgColorListBean> bgColorList = new ArrayList<>();
    /**
     * The lists are cleared before they are rebuilt, so a second refresh from onResume does not
     * duplicate packages. Entries whose packType is outside 1 to 5 are dropped. initStatus has to
     * run before getPackage, because the getPackage callback reads packageList2.get(0) and relies
     * on the clothing fee having already been added.
     */
    private void initData(OrderPackageBean2 bean) {
        bgColorList = bean.data.bgColorList;
        packageList1.clear();
        packageList2.clear();
        packageList3.clear();
        packageList4.clear();
        packageList5.clear();
        for (int i = 0;i < bean.data.packageList.size();i++){
            if (bean.data.packageList.get(i).packType == 1){
                packageList1.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 2){
                packageList2.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 3){
                packageList3.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 4){
                packageList4.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 5){
                packageList5.add(bean.data.packageList.get(i));
            }
        }
        initStatus();
        getPackage();
    }
    /**
     * Same bucketing as the overload above, for the reply shape used when the user owns a package.
     */
    private void initData(OrderPackageBean bean) {
        bgColorList = bean.data.bgColorList;
        packageList1.clear();
        packageList2.clear();
        packageList3.clear();
        packageList4.clear();
        packageList5.clear();
        for (int i = 0;i < bean.data.packageList.size();i++){
            if (bean.data.packageList.get(i).packType == 1){
                packageList1.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 2){
                packageList2.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 3){
                packageList3.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 4){
                packageList4.add(bean.data.packageList.get(i));
            }else if (bean.data.packageList.get(i).packType == 5){
                packageList5.add(bean.data.packageList.get(i));
            }
        }
        initStatus();
        getPackage();
    }
    /**
     * 1 while the all-color add-on is ticked; ivChoose toggles it and createOrder sends it as
     * vasAllColor.
     */
    private int isColorChoose = 0;
    /**
     * Running order total in the smallest currency unit, formatted for display through fen2yuan.
     * Whenever it is zero the pay bar llPay is hidden and only the plain export button tvOut is
     * shown.
     */
    private int totalAmt = 0;
    /**
     * Comma-joined discount ids for the current order, rebuilt from scratch in each createOrder
     * call.
     */
    private String disId = "";
    /**
     * 选中或取消优惠套餐
     * @param type
     * @param position
     */
    public void choosePackage(int type,int position){
        if (type == 1){
            totalAmt+=packageList4.get(position).amt;
            // Same display rule used throughout: a zero total shows only tvOut, and a non-zero
            // total shows the formatted total in the pay bar.
            if (totalAmt == 0){
                llPay.setVisibility(View.GONE);
                tvOut.setVisibility(View.VISIBLE);

            }else {
                tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                llPay.setVisibility(View.VISIBLE);
                tvOut.setVisibility(View.GONE);
            }
            // An id is appended each time a package is selected, so selecting the same package
            // twice without deselecting it lists it twice.
            discountId.add(packageList4.get(position).id);
        }else {
            totalAmt-=packageList4.get(position).amt;
            if (totalAmt == 0){
                llPay.setVisibility(View.GONE);
                tvOut.setVisibility(View.VISIBLE);

            }else {
                tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                llPay.setVisibility(View.VISIBLE);
                tvOut.setVisibility(View.GONE);
            }
            // Removes the entries whose id equals the id of the deselected package.
            for (int i = 0;i < discountId.size();i++){
                if (discountId.get(i).equals(packageList4.get(position).id)){
                    discountId.remove(i);
                }
            }
        }

    }
    /**
     * 1 when getPackage found an owned user package; together with a zero total, createOrder then
     * goes straight to the order details without paying.
     */
    private int isVipPay = 0;
    /**
     * Set to 1 by initiatePay and reset on error, on cancel, on success and before opening
     * VipActivity, so onPaySuccess reacts only to payments started from this screen.
     */
    private int isPaying = 0;
    /**
     * One-shot guard so that the base price is subtracted at most once when an owned user package
     * is found.
     */
    private int isJian = 0;
    /**
     * One-shot guard so that the base package price is added to the total only on the first
     * successful getPackage reply, not on every resume.
     */
    private int isAdd = 0;
    /**
     * One-shot guard so that the clothing-change fee is added only once across refreshes.
     */
    private int isAddChangeCloth = 0;
    /**
     * Asks the server, with an empty JSON body, whether the user owns a package. The reply decides
     * whether the base price stays in the total and which export labels and VIP entries are shown.
     */
    private void getPackage() {
        rlOrderLoding.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>(2);
        String json = new Gson().toJson(map);
        Log.e("paramStr:{}",json);
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/user/getUserPackage")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer "+SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30L, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30L, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Call call = client.newCall(request);

        //得到的Call类就是向服务器发出的call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //连接服务器失败
                //该方法是当前为子线程
                Log.e("onFailure",e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlOrderLoding.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "获取购买的套餐："+string);
                String code = null;
                String msg = null;
                String userPackage = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    String data = jsonObject.get("data").toString();
                    msg = jsonObject.get("message").toString();
                    jsonObject = new JSONObject(data);
                    // userPackage stays null when the key is missing or holds JSON null, and that
                    // selects the path for a user without a package.
                    if (!jsonObject.isNull("userPackage")) {
                        userPackage = jsonObject.get("userPackage").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike getData, only the code is checked here, so a "200" reply without a
                // userPackage is treated as a user who owns no package.
                if ("200".equals(code)) {
                    String finalUserPackage = userPackage;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlOrderLoding.setVisibility(View.GONE);
                            // Worked example with a base price of 990 and a clothing fee of 500.
                            // initStatus has already added 500, and this step brings the total to
                            // 1490. After the user buys a package in VipActivity and returns,
                            // isAdd is still 1, so nothing is added, and the owned-package branch
                            // subtracts 990 once, leaving 500. Without the clothing fee the total
                            // falls to 0, and tvOut becomes the only button.
                            if (isAdd == 0){
                                totalAmt+=packageList2.get(0).amt;
                                isAdd = 1;
                            }
                            if (TextUtils.isEmpty(finalUserPackage)){
                                // The VIP purchase entries are shown only when the stored
                                // isTrueLogin flag is true and the user owns no package.
                                if (!SpUtil.getInstance().getBoolean("isTrueLogin")) {
                                    tvVip.setVisibility(View.GONE);
                                    rlVip.setVisibility(View.GONE);
                                }else {
                                    tvVip.setVisibility(View.VISIBLE);
                                    rlVip.setVisibility(View.VISIBLE);
                                }
                                tvOut.setText("支付并导出");
                                tvPrice.setText("¥"+StaticFunctions.fen2yuan(packageList2.get(0).amt));
                                isVipPay = 0;
                                tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                                llPay.setVisibility(View.VISIBLE);
                                tvOut.setVisibility(View.GONE);
                            }else {
                                // The same body is parsed again as UserPackage to show the
                                // remaining use count in place of the base price.
                                UserPackage bean = new Gson().fromJson(string, UserPackage.class);
                                tvPrice.setText("剩余"+bean.data.userPackage.useNum+"次");
                                tvOut.setText("导出高清证件照");
                                tvVip.setVisibility(View.GONE);
                                rlVip.setVisibility(View.GONE);
                                // The subtraction guarded by isJian runs only while the total is
                                // non-zero; the inner check then decides between the pay bar and
                                // the plain export button.
                                if (totalAmt != 0){
                                    if (isJian == 0){
                                        isJian = 1;
                                        totalAmt-=packageList2.get(0).amt;
                                    }
                                    if (totalAmt == 0){
                                        llPay.setVisibility(View.GONE);
                                        tvOut.setVisibility(View.VISIBLE);
                                    }else {
                                        tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                                        llPay.setVisibility(View.VISIBLE);
                                        tvOut.setVisibility(View.GONE);
                                    }
                                }else {
                                    llPay.setVisibility(View.GONE);
                                    tvOut.setVisibility(View.VISIBLE);
                                }
                                // Set only on this path and never reset to 0 here, except by the
                                // no-package branch of a later refresh.
                                isVipPay = 1;
                            }

                        }
                    });

                } else {
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlOrderLoding.setVisibility(View.GONE);
                            Toast.makeText(activity,finalMsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }
    private LinearLayout llPay;
    /**
     * Applies the package prices to the screen: the clothing row and fee, the discount list, the
     * all-color price and the color swatches. It needs at least one type 5 package, and at least
     * one type 3 package when clothing change is on, because it reads the first entry of those
     * lists.
     */
    private void initStatus() {
        if (isChangeCloth == 0){
            rlCloth.setVisibility(View.GONE);
        }else {
            rlCloth.setVisibility(View.VISIBLE);
            tvColthPrice.setText("¥"+StaticFunctions.fen2yuan(packageList3.get(0).amt));
            if (isAddChangeCloth == 0){
                totalAmt+=packageList3.get(0).amt;
                isAddChangeCloth = 1;
            }
            if (totalAmt == 0){
                llPay.setVisibility(View.GONE);
                tvOut.setVisibility(View.VISIBLE);

            }else {
                tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                llPay.setVisibility(View.VISIBLE);
                tvOut.setVisibility(View.GONE);
            }
        }
        if (packageList4.size() != 0){
            rlCheap.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh, bound to the same packageList4 instance
            // that choosePackage indexes.
            packageAdapter = new PackageAdapter(activity,packageList4);
            rvPackage.setAdapter(packageAdapter);
        }else {
            rlCheap.setVisibility(View.GONE);
        }
        tvColorPrice.setText("¥"+StaticFunctions.fen2yuan(packageList5.get(0).amt));
        // Old swatches are removed first so that a refresh redraws the colors instead of adding to
        // them.
        flCircle.removeAllViews();
        for (int i = 0;i < bgColorList.size();i++){
            View group = LayoutInflater.from(activity).inflate(R.layout.item_circle2, null);
            circle circle = group.findViewById(R.id.circle);
            // Only an exact lowercase match is drawn with the grey color and the true flag instead
            // of its own color. Any other value, including an uppercase spelling, takes the else
            // branch.
            if (bgColorList.get(i).back_color.equals("#ffffff")){
                circle.setAttrs("#979797", true, 10, bgColorList.get(i).back_mode);
            }else {
                circle.setAttrs(bgColorList.get(i).back_color, false, 10, bgColorList.get(i).back_mode);
            }
            flCircle.addView(group);
        }


    }
    /**
     * Builds the intent that starts this screen: isChangeCloth goes in as an int extra and the
     * beans go in a Bundle as Serializable, under the same keys that onCreate reads.
     */
    public static Intent actionView(Context context, CreatPhotoBean creatPhotoBean, ColorBean.DataBean colorBean, HomeListBean.DataBean homeListBean, int isChangeCloth, ColorBean colorList) {
        Intent intent = new Intent(context,ToPayActivity.class);
        intent.putExtra("isChangeCloth",isChangeCloth);
        Bundle bundle = new Bundle();
        bundle.putSerializable("creatPhotoBean", creatPhotoBean);
        bundle.putSerializable("homeListBean", homeListBean);
        bundle.putSerializable("colorBean", colorBean);
        intent.putExtras(bundle);
        return  intent;
    }

    @Override
    public void onClick(View v) {
        // Both export buttons create an order, the back button finishes the screen, the checkbox
        // toggles the all-color add-on and the VIP row opens the package purchase screen.
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvReUp:
                finish();
                break;
            case R.id.ivChoose:
                // Toggles the all-color add-on. Its price is added on the first tap and subtracted
                // on the next, with isColorChoose recording which way the next tap goes, so the
                // total stays consistent with the checkbox image.
                if (isColorChoose == 0){
                    totalAmt+=packageList5.get(0).amt;
                    if (totalAmt == 0){
                        llPay.setVisibility(View.GONE);
                        tvOut.setVisibility(View.VISIBLE);

                    }else {
                        tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                        llPay.setVisibility(View.VISIBLE);
                        tvOut.setVisibility(View.GONE);
                    }
                    ivChoose.setBackground(getResources().getDrawable(R.mipmap.icon_agree));
                    isColorChoose = 1;
                }else {
                    totalAmt-=packageList5.get(0).amt;
                    if (totalAmt == 0){
                        llPay.setVisibility(View.GONE);
                        tvOut.setVisibility(View.VISIBLE);

                    }else {
                        tvAll.setText("¥" + StaticFunctions.fen2yuan(totalAmt));
                        llPay.setVisibility(View.VISIBLE);
                        tvOut.setVisibility(View.GONE);
                    }
                    ivChoose.setBackground(getResources().getDrawable(R.mipmap.icon_disagree));
                    isColorChoose = 0;
                }
                break;
            case R.id.tvOut2:
                createOrder();
                break;
            case R.id.tvOut:
                createOrder();
                break;
            case R.id.rlVip:
                // This listener stays registered while VipActivity is in front, so isPaying is
                // cleared to keep a package purchase there from triggering this screen's success
                // handling.
                isPaying = 0;
                startActivity(new Intent(activity,VipActivity.class));
                break;
        }
    }

    /**
     * Sends everything the server needs to make the order: the base goods id, profession,
     * background color, both photo URLs, the generation id, the client-side total and the add-on
     * flags. The reply's orderId then drives either a direct export or the payment step.
     */
    private void createOrder() {
        rlOrderLoding.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("goodsId", packageList2.get(0).id);
        map.put("professionId", homeListBean.id);
        map.put("bgColorId", colorBean.id);
        map.put("signlePhoto", creatPhotoBean.data.signle_photo);
        map.put("typesettingPhoto", creatPhotoBean.data.typesetting_photo);
        map.put("mtGenerateId", creatPhotoBean.data.mt_generate_id);
        // The amount sent is the total computed on this screen, in the same unit that is shown
        // through fen2yuan.
        map.put("amt", totalAmt);
        map.put("isChangeClothes", isChangeCloth);
        map.put("vasAllColor", isColorChoose);
        // Reset so that repeated order attempts do not keep appending. For example, the selected
        // ids ["a","b"] are sent as "a,b", and no selection is sent as an empty string.
        disId = "";
        if (discountId.size() == 0){
            map.put("discountId", "");
        }else {
            for (int i = 0;i < discountId.size();i++){
                if (i == 0){
                    disId+=discountId.get(i);
                }else {
                    disId+=","+discountId.get(i);
                }
            }
            map.put("discountId", disId);
        }
        String json = gson.toJson(map);
        Log.e("paramStr:{}",json);
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/pay/createOrder")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer "+SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30L, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30L, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Call call = client.newCall(request);

        //得到的Call类就是向服务器发出的call
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                //连接服务器失败
                //该方法是当前为子线程
                Log.e("onFailure",e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlOrderLoding.setVisibility(View.GONE);
                        Toasts.show(activity, "服务器开小差啦！，请稍后再试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String string = response.body().string();
                // The analytics SDK is initialized and an order-creation event is recorded on
                // every response, before the reply code is checked.
                UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE,"");
                Map<String, Object> map = new HashMap<>();
                map.put("type", "创建制作证件照订单");
                //统计事件数
                MobclickAgent.onEventObject(activity, "event_creatorder0002", map);
                Log.e("onResponse,{}", "创建订单："+string);
                String code = null;
                String data = null;
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    msg = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same success rule as getData: a "200" code and a non-empty data string.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlOrderLoding.setVisibility(View.GONE);
                            CreatOrderBean creatOrderBean = new Gson().fromJson(string, CreatOrderBean.class);
                            // An owned package together with a zero total means nothing is to be
                            // paid, so the order details open straight away and isPaying is not
                            // set.
                            if (isVipPay == 1 && totalAmt == 0){
                                //导出
                                startActivity(OrderDetailActivity.actionView(activity,creatOrderBean.data.orderId));
                            }else {
                                // Kept for onPaySuccess, which navigates to this order once the
                                // payment channel reports success.
                                payId = creatOrderBean.data.orderId;
                                // The positive button starts an ALIPAY payment and the negative
                                // button a WECHAT payment, both for the order just created.
                                CommonDialogUtils.showPay(activity, totalAmt, new CommonDialogUtils.OnDialogListener() {
                                    @Override
                                    public void clickPositive() {
                                        initiatePay(creatOrderBean.data.orderId,"ALIPAY");
                                    }

                                    @Override
                                    public void clickNegative() {
                                        initiatePay(creatOrderBean.data.orderId,"WECHAT");
                                    }

                                    @Override
                                    public void clickFunction(String s) {

                                    }
                                });
                            }
                        }
                    });
                }else {
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlOrderLoding.setVisibility(View.GONE);
                            Toasts.show(activity, finalMsg);
                        }
                    });

                }

            }
        });
    }
    /**
     * Asks the server to prepare payment parameters for the order on the given channel and passes
     * them to PayUtils. isPaying is set before the request is sent, so a later success callback is
     * accepted.
     */
    private void initiatePay(String orderId, String payFlag) {
        isPaying = 1;
        Map<String, Object> map = new HashMap<>(2);
        map.put("orderId",orderId);
        map.put("payChannel",payFlag);
        String json = new Gson().toJson(map);
        Log.e("paramStr:{}",json);
        MediaType type = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(type, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/pay/sendBuy")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer "+SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30L, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30L, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30L, TimeUnit.SECONDS)//设置写的超时时间
                .build();
        Call call = client.newCall(request);

        //得到的Call类就是向服务器发出的call
        call.enqueue(new Callback() {
            // A network failure only logs. isPaying stays 1 and no message is shown.
            @Override
            public void onFailure(Call call, final IOException e) {
                //连接服务器失败
                //该方法是当前为子线程
                Log.e("onFailure",e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "支付订单的接口："+string);
                String code = null;
                String msg = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    msg = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    // The channel string chosen in the dialog decides which bean the reply is
                    // parsed into. Any other string, or an inner code other than "SUCCESS", does
                    // nothing further.
                    if (payFlag.equals("WECHAT")){
                        //微信支付
                        Log.e("CompanyNamePackagesActi","微信支付");
                        mWeiXinPayBean = new Gson().fromJson(string, WeiXinPayBean.class);
                        if (mWeiXinPayBean.getData().getCode().equals("SUCCESS")){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String appid = mWeiXinPayBean.getData().getAppid();
                                    String mch_id = mWeiXinPayBean.getData().getPartnerid();
                                    String prepay_id = mWeiXinPayBean.getData().getPrepayid();
                                    String packageValue = mWeiXinPayBean.getData().getPackageX();
                                    String nonceStr = mWeiXinPayBean.getData().getNoncestr();
                                    String timestamp = mWeiXinPayBean.getData().getTimestamp();
                                    String sign = mWeiXinPayBean.getData().getSign();
                                    // The order id from the payment reply is kept separately from
                                    // payId, which is what onPaySuccess uses.
                                    ToPayActivity.this.orderId = mWeiXinPayBean.getData().getOrderId();
                                    PayUtils.getInstance(activity);
                                    // Channel 1 receives the seven fields as one string, joined in
                                    // this fixed order with the separators ! @ # $ & *. For
                                    // example, appid A and partner P start the string as "A!P@".
                                    PayUtils.pay(1,appid+"!"+mch_id+"@"+prepay_id+"#"+packageValue+"$"+nonceStr+"&"+timestamp+"*"+sign);
                                }
                            });
                        }
                    }else if (payFlag.equals("ALIPAY")){
                    Log.e("VipActivity","支付宝支付");
                    mAliPayBean = new Gson().fromJson(string, AliPayBean.class);
                    if (mAliPayBean.getData().getCode().equals("SUCCESS")){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String orderInfo = mAliPayBean.getData().getOrderInfo();
                                ToPayActivity.this.orderId = mAliPayBean.getData().getOrderId();
                                PayUtils.getInstance(activity);
                                // Channel 2 receives the order info string from the reply
                                // unchanged.
                                PayUtils.pay(2,orderInfo);
                            }
                        });
                    }
                }
                }else {
                    // A non-200 code shows the server message but leaves isPaying at 1.
                    String finalMsg = msg;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,finalMsg,Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }
    private WeiXinPayBean mWeiXinPayBean;
    private AliPayBean mAliPayBean;
    private ResultBean mPayResultBean;

    /**
     * 支付结果监听
     */
    @Override
    public void onPaySuccess() {
        if (isPaying == 1){
            mDialog.show();
            new  Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mDialog.dismiss();
                    startActivity(OrderDetailActivity.actionView(activity,payId));
                    isPaying = 0;
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    public void onPayError() {
        // Clearing the flag means a later success callback is ignored until initiatePay runs
        // again.
        isPaying = 0;
    }

    @Override
    public void onPayCancel() {
        isPaying = 0;
    }
    /**
     * Intent extras read in onCreate; the profession id and name come from homeListBean.
     */
    private HomeListBean.DataBean homeListBean;
    private int isChangeCloth;
    private CreatPhotoBean creatPhotoBean;
    private ColorBean.DataBean colorBean;
    /**
     * Order id from createOrder; onPaySuccess opens the order details with it.
     */
    private String payId;
    /**
     * Order id returned by the payment-preparation reply for the chosen channel.
     */
    private String orderId;
    private String payFlag;
    private ColorBean colorList;
}
