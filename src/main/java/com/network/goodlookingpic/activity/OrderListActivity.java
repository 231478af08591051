/*
 * Lists the signed-in user's orders and refreshes them each time the screen returns to the front.
 * getData posts an empty JSON object with the stored bearer token. On code "200" it parses the
 * reply into OrderListBean and sets a new anonymous adapter over that list, or shows the
 * empty-state text when the list is empty. Each row shows the id, time, name, price, a photo with
 * an optional watermark, and a status label and action text chosen by order_state. Tapping a row
 * opens OrderDetailActivity. A failed request is only logged, and a non-200 reply shows the server
 * message as a toast.
 */
package com.network.goodlookingpic.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.OrderListBean;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.StaticFunctions;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;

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

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv1, tvNo;
    private RecyclerView rvOrder;
    private ImageView ivBack;
    private RelativeLayout rlTop;
    /**
     * Holds this activity so the network callback can post to the UI thread and use it as a
     * Context for inflating and Glide.
     */
    OrderListActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderlist);
        activity = this;
        initView();
    }

    /**
     * The fetch sits here rather than in onCreate, so the list is reloaded on the first show and
     * again whenever the user comes back from another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    private void initView() {
        tv1 = findViewById(R.id.tv1);
        tvNo = findViewById(R.id.tvNo);
        rvOrder = findViewById(R.id.rvOrder);
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(this);
        // A vertical, non-reversed list; the adapter itself is only set once data arrives.
        rvOrder.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    /**
     * The request body is the Gson form of an empty map, "{}"; only the bearer token tells the
     * server whose orders to return.
     */
    private void getData() {
        String paramStr = null;
        RequestBody requstBody = null;
        Map<String, String> param = new HashMap<>(2);
        Gson gson = new Gson();
        paramStr = gson.toJson(param);
        Log.e("paramStr:{}", paramStr);
        requstBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        //创建一个Request
        final Request request = new Request.Builder()
                .url("https://api.example/api/user/myOrdersList")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(requstBody)
                .build();
        //请求加入调度
        new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the list keeps whatever adapter it had before, and no message
                        // is shown.
                        Log.e("onFailure", e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body text is read once on the worker thread and reused by the Gson
                        // parse inside the runnable.
                        final String responseText = response.body().string();
                        Log.e("onResponse,{}", "订单列表：" + responseText);
                        //json
                        String code = null;
                        String message = null;
                        String data = null;
                        {
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseText);
                                // The catch does not reset anything, so a reply whose code and
                                // data parse but whose message is missing still takes the success
                                // branch. A reply missing code leaves code null and shows a toast.
                                code = jsonObject.get("code").toString();
                                // data is kept as text, so an empty array becomes "[]", which is
                                // not empty. An order-free reply therefore still passes the check
                                // below and reaches the tvNo branch.
                                data = jsonObject.get("data").toString();//[]
                                message = jsonObject.get("message").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                            // Views may be touched only on the UI thread, so parsing and adapter
                            // setup happen inside this runnable.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter below captures this local bean, so each response
                                    // gets its own adapter over its own list.
                                    OrderListBean orderListBean = new Gson().fromJson(responseText, OrderListBean.class);
                                    // With no orders, tvNo is shown instead of tv1 and the
                                    // previous orders are dropped.
                                    if (orderListBean.data != null && orderListBean.data.size() > 0) {
                                        tv1.setVisibility(View.VISIBLE);
                                        tvNo.setVisibility(View.GONE);
                                        // A fresh adapter replaces the old one on every successful
                                        // load, rather than updating it in place.
                                        rvOrder.setAdapter(new RecyclerView.Adapter() {
                                            @NonNull
                                            @Override
                                            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                                                View view = LayoutInflater.from(activity).inflate(R.layout.item_order, parent, false);
                                                return new MyViewHolder(view);
                                            }

                                            @Override
                                            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                                                MyViewHolder vh = (MyViewHolder) holder;
                                                // Every field is read by the bound position from the
                                                // captured list; position always stays below
                                                // getItemCount.
                                                vh.tvId.setText("订单编号：" + orderListBean.data.get(position).order_id);
                                                vh.tvTime.setText("下单时间：" + orderListBean.data.get(position).create_time);
                                                vh.tvName.setText(orderListBean.data.get(position).name);
                                                // The amount is run through StaticFunctions.fen2yuan
                                                // and prefixed with the yuan sign.
                                                vh.tvPrice.setText("¥" + StaticFunctions.fen2yuan(orderListBean.data.get(position).amt_));
                                                // Without a photo URL, the default order image is
                                                // used. A failed load falls back to the same image.
                                                // A recycled row drops the watermark of the order it
                                                // showed before.
                                                Glide.with(activity).clear(vh.ivShuiYin);
                                                if (TextUtils.isEmpty(orderListBean.data.get(position).signle_photo)) {
                                                    Glide.with(activity).load(R.mipmap.ic_order_defult).into(vh.iv1);
                                                } else {
                                                    Glide.with(activity).load(orderListBean.data.get(position).signle_photo).
                                                            error(R.mipmap.ic_order_defult).into(vh.iv1);
                                                    // The watermark appears only for rows with a photo
                                                    // and an order_state other than 9. For example,
                                                    // state 1 with a photo gets the watermark, while
                                                    // state 9 shows the plain photo.
                                                    if (orderListBean.data.get(position).order_state != 9) {
                                                        Glide.with(activity).load(R.mipmap.ic_shuiyin).into(vh.ivShuiYin);
                                                    }
                                                }
                                                // For pack_type 1, the action button is hidden once
                                                // the order is paid. Every row starts with it shown,
                                                // whatever the recycled row showed before.
                                                vh.tvFuc.setVisibility(View.VISIBLE);
                                                if (orderListBean.data.get(position).pack_type == 1) {
                                                    if (orderListBean.data.get(position).order_state == 9) {
                                                        vh.tvFuc.setVisibility(View.GONE);
                                                    } else {
                                                        vh.tvFuc.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                // Sets the status text, its colour and the action
                                                // label. For states other than 9, 1 and 4, the
                                                // status and action text are left as they were.
                                                if (orderListBean.data.get(position).order_state == 9) {
                                                    //已支付
                                                    vh.tvType.setText("已支付");
                                                    vh.tvType.setTextColor(Color.parseColor("#999999"));
                                                    vh.tvFuc.setText("保存到手机");
                                                } else if (orderListBean.data.get(position).order_state == 1) {
                                                    //待支付
                                                    vh.tvType.setText("待支付");
                                                    vh.tvType.setTextColor(Color.parseColor("#FF3030"));
                                                    vh.tvFuc.setText("立即支付");
                                                } else if (orderListBean.data.get(position).order_state == 4) {
                                                    //已过期
                                                    vh.tvType.setText("已过期");
                                                    vh.tvType.setTextColor(Color.parseColor("#999999"));
                                                    // An expired order hides the action button whatever
                                                    // its pack_type, because this runs after the
                                                    // pack_type check above.
                                                    vh.tvFuc.setVisibility(View.GONE);
                                                }
                                                // A new listener is set on each bind and uses the
                                                // position from that bind to choose the order.
                                                vh.rlMain.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The detail screen gets the order id, the pack_type
                                                        // as "orderType", and a fromOrderList value of 1.
                                                        Intent intent = OrderDetailActivity.actionView(activity, orderListBean.data.get(position).order_id);
                                                        intent.putExtra("orderType", orderListBean.data.get(position).pack_type);
                                                        intent.putExtra("fromOrderList", 1);//点击的是order list
                                                        startActivity(intent);
                                                    }
                                                });
                                            }

                                            @Override
                                            public int getItemCount() {
                                                // The count is the size of the list captured at
                                                // creation, which the check above ensured is above
                                                // zero.
                                                return orderListBean.data.size();
                                            }
                                        });
                                    } else {
                                        // Removing the adapter clears rows from an earlier load
                                        // when the newest reply has no orders.
                                        rvOrder.setAdapter(null);
                                        tv1.setVisibility(View.GONE);
                                        tvNo.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        } else {
                            // The message may be null if parsing stopped before reaching it; it is
                            // still passed to the toast.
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
        int id = v.getId();
        // Only the back button registers this listener; it closes the list.
        if (id == R.id.ivBack) {
            finish();
        }
    }

    /**
     * Looks up each row's views once; ivShuiYin is the watermark layer drawn over iv1.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvId, tvTime, tvPrice;
        TextView tvFuc, tvType;
        TextView tvName;
        ImageView iv1;
        RelativeLayout rlMain;
        ImageView ivShuiYin;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivShuiYin = itemView.findViewById(R.id.ivShuiYin);
            rlMain = itemView.findViewById(R.id.rlMain);
            tvType = itemView.findViewById(R.id.tvType);
            tvId = itemView.findViewById(R.id.tvId);
            tvTime = itemView.findViewById(R.id.tvTime);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvFuc = itemView.findViewById(R.id.tvFuc);
            iv1 = itemView.findViewById(R.id.iv1);
        }
    }
}
