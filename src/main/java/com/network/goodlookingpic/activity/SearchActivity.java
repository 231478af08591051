/*
 * Searches ID-photo types by name and lists the matches; tapping one opens TypeDetailActivity.
 * getData posts the name, and on a successful reply a UI runnable parses SearchBean. That runnable
 * switches between the empty-state text and the list, and installs a fresh anonymous adapter that
 * binds each item into MyViewHolder rows. The detail page takes HomeListBean.DataBean, so each
 * tapped item is converted by a Gson round trip before launching.
 */
package com.network.goodlookingpic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.bean.SearchBean;
import com.network.goodlookingpic.utils.HttpUtils;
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

/**
 * 按名称搜索证件照，点击结果进入证件照详情
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlTop;
    private ImageView ivBack;
    private EditText etSearch;
    private TextView tvSearch, tvNo;
    private RecyclerView rvSearch;
    /**
     * Same object as this, used as the Context from the callbacks and the adapter.
     */
    SearchActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        activity = this;
        initView();
    }

    private void initView() {
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        tvNo = findViewById(R.id.tvNo);
        rvSearch = findViewById(R.id.rvSearch);
        ivBack.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        // A vertical, non-reversed list; the adapter is set only once results arrive.
        rvSearch.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvSearch) {
            String name = etSearch.getText().toString().trim();
            // Whitespace-only input trims to empty and is rejected without a request.
            if (TextUtils.isEmpty(name)) {
                Toasts.show(activity, "请输入证件照名称");
                return;
            }
            getData(name);
        }
    }

    private void getData(String name) {
        // The body is a single name key, serialised by Gson.
        Map<String, Object> paramMap = new HashMap<>(2);
        Gson gson = new Gson();
        paramMap.put("name", name);
        String paramStr = gson.toJson(paramMap);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        // This request carries no Authorization header, so searching does not depend on login.
        final Request request = new Request.Builder()
                .url(HttpUtils.SEARCH_LIST)
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();
        OkHttpClient genericClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        genericClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only connection failures show a toast here.
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.show(activity, "请检查您的网络连接");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String string = response.body().string();
                Log.e("onResponse,{}", "搜索：" + string);
                String code = null;
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply other than code "200" with non-empty data changes nothing on screen and
                // shows no toast.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Parsed on the UI thread from the body string captured above.
                            final SearchBean bean = new Gson().fromJson(string, SearchBean.class);
                            // A null or empty list shows tvNo and hides the list, e.g. for a
                            // search with no matches.
                            if (bean.data == null || bean.data.size() == 0) {
                                tvNo.setVisibility(View.VISIBLE);
                                rvSearch.setVisibility(View.GONE);
                                return;
                            }
                            tvNo.setVisibility(View.GONE);
                            rvSearch.setVisibility(View.VISIBLE);
                            // A new adapter replaces the previous one on each search; it reads the
                            // bean.data captured from this response.
                            rvSearch.setAdapter(new RecyclerView.Adapter() {
                                @NonNull
                                @Override
                                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                                    View inflate = LayoutInflater.from(activity).inflate(R.layout.item_homelist, parent, false);
                                    return new MyViewHolder(inflate);
                                }

                                @Override
                                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                                    SearchBean.DataBean item = bean.data.get(position);
                                    myViewHolder.tvName.setText(item.name);
                                    // Example: sizeWidth 25, sizeHigh 35, sdWidth 295 and sdHigh
                                    // 413 display as "25x35mm  295x413px".
                                    myViewHolder.tvSize.setText(item.sizeWidth + "x" + item.sizeHigh + "mm  " + item.sdWidth + "x" + item.sdHigh + "px");
                                    myViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // 详情页要的是HomeListBean.DataBean，字段同名，经Gson转换
                                            Gson gson = new Gson();
                                            // Fields without a same-named counterpart in the
                                            // detail bean are left at their defaults after the
                                            // round trip.
                                            HomeListBean.DataBean dataBean = gson.fromJson(gson.toJson(bean.data.get(position)), HomeListBean.DataBean.class);
                                            startActivity(TypeDetailActivity.actionView(activity, dataBean));
                                        }
                                    });
                                }

                                @Override
                                public int getItemCount() {
                                    // Matches bean.data, which is never empty here because the
                                    // empty case returned earlier.
                                    return bean.data.size();
                                }
                            });
                        }
                    });
                }
            }
        });
    }

    /**
     * A non-static inner holder for item_homelist rows; rlMain is the tap target for the whole
     * row.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvSize;
        RelativeLayout rlMain;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvSize = itemView.findViewById(R.id.tvSize);
            rlMain = itemView.findViewById(R.id.rlMain);
        }
    }
}
