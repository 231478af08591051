/*
 * Lists the ID-photo sizes of one category. newInstance stores the category id, onViewCreated sets
 * up a vertical RecyclerView and calls getData, and getData posts {"id": typeId} as JSON to
 * HttpUtils.FIND_BYID on an OkHttp background thread. When the reply's code is 200 and its data is
 * not empty, parsing and binding run on the UI thread. An empty list shows tvNo; otherwise an
 * anonymous adapter shows each item's name and size and opens TypeDetailActivity on tap. Network
 * failures and other codes are only logged, and the views stay as they were.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.TypeDetailActivity;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.utils.HttpUtils;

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
 * 一个类别的证件照列表，点击进入证件照详情
 */
public class HomeListFragment extends Fragment {
    private RecyclerView rvList;
    private TextView tvNo;
    private Activity activity;

    /**
     * The id is stored in the arguments bundle under "typeId", which getData reads back. The
     * fragment must be created through this method, or getArguments() returns null there.
     */
    public static HomeListFragment newInstance(String typeId) {
        HomeListFragment fragment = new HomeListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", typeId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homelist, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // activity is captured here and reused from the network callback, both to post work to the
        // UI thread and to inflate rows.
        activity = getActivity();
        rvList = view.findViewById(R.id.rvList);
        tvNo = view.findViewById(R.id.tvNo);
        rvList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        getData();
    }

    private void getData() {
        // The map becomes the JSON body, so for example typeId "3" gives {"id":"3"}.
        Map<String, Object> paramMap = new HashMap<>(2);
        Gson gson = new Gson();
        paramMap.put("id", getArguments().getString("typeId"));
        String paramStr = gson.toJson(paramMap);
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        final Request request = new Request.Builder()
                .url(HttpUtils.FIND_BYID)
                .addHeader("content-type", "application/json;charset=utf-8")
                .post(requestBody)
                .build();
        // A new client with 30-second connect, read and write timeouts is built for every call.
        OkHttpClient genericClient = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        // enqueue runs the request off the main thread, and both callbacks run on an OkHttp worker
        // thread, so views are only touched through runOnUiThread.
        genericClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body can be read only once, so it is kept in string and parsed twice: first
                // with JSONObject for the code and data check, then with Gson for the list.
                final String string = response.body().string();
                Log.e("onResponse,{}", "类别列表：" + string);
                String code = null;
                String data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    // get throws JSONException for a missing key or invalid JSON, which leaves
                    // code or data null so the check below fails and nothing is shown. A JSON null
                    // data becomes the text "null", which does pass the check.
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // code is compared as text, so a numeric 200 and a string "200" both pass. For
                // example, {"code":200,"data":[]} passes here and then shows the empty view.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final HomeListBean bean = new Gson().fromJson(string, HomeListBean.class);
                            // A null list (from a JSON null data) or an empty list shows the tvNo
                            // message and hides the RecyclerView.
                            if (bean.data == null || bean.data.size() == 0) {
                                tvNo.setVisibility(View.VISIBLE);
                                rvList.setVisibility(View.GONE);
                                return;
                            }
                            tvNo.setVisibility(View.GONE);
                            rvList.setVisibility(View.VISIBLE);
                            // The adapter holds this response's bean, so each new reply replaces
                            // the whole list rather than updating it.
                            rvList.setAdapter(new RecyclerView.Adapter() {
                                @NonNull
                                @Override
                                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                                    View inflate = LayoutInflater.from(activity).inflate(R.layout.item_homelist, parent, false);
                                    return new MyViewHolder(inflate);
                                }

                                @Override
                                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
                                    MyViewHolder myViewHolder = (MyViewHolder) holder;
                                    HomeListBean.DataBean item = bean.data.get(position);
                                    myViewHolder.tvName.setText(item.name);
                                    // Shows the physical size and then the pixel size; for
                                    // example, 35, 45, 413 and 531 give "35x45mm  413x531px".
                                    myViewHolder.tvSize.setText(item.sizeWidth + "x" + item.sizeHigh + "mm  " + item.sdWidth + "x" + item.sdHigh + "px");
                                    myViewHolder.rlMain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // position is the one captured when the row was bound,
                                            // and the bean's item at that index is passed to the
                                            // detail screen.
                                            startActivity(TypeDetailActivity.actionView(activity, bean.data.get(position)));
                                        }
                                    });
                                }

                                @Override
                                public int getItemCount() {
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
     * Holds the name text, size text and clickable container of one item_homelist row, looked up
     * once per inflated view.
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
