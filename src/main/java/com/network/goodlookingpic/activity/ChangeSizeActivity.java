/*
 * Shows a paid photo by URL and lets the user enter a new pixel width and height. It asks the
 * server to regenerate the photo at that size and, once a resized URL exists, downloads it to the
 * gallery. The original URL arrives through the "imageUrl" extra set by actionView. changeSize
 * replaces the displayed image and stores newUrl, and the save button reads newUrl, so a resize
 * has to succeed before saving has a target. Network callbacks arrive on OkHttp's threads and
 * switch to the UI thread before touching views.
 */
package com.network.goodlookingpic.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.tool.image.DownloadPictureUtil;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.listener.OnSaveListener;
import com.network.goodlookingpic.listener.PermissionListener;
import com.network.goodlookingpic.utils.HttpUtils;
import com.network.goodlookingpic.utils.SpUtil;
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
 * 修改尺寸：把已支付的照片按输入的像素宽高重新生成，并可保存到手机
 */
public class ChangeSizeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Same object as this, kept so inner classes can pass the activity as a Context.
     */
    ChangeSizeActivity activity;
    private RelativeLayout rlTop, rlLoading;
    private ImageView ivBack, ivPic;
    private EditText etWitdh, etHigh;
    private TextView tvChange, tvSave, tvSize;
    private String imageUrl;//原图
    private String newUrl;//修改尺寸后的图

    /**
     * Callers start this screen with the returned intent; onCreate reads the same "imageUrl" key.
     */
    public static Intent actionView(Context context, String imageUrl) {
        Intent intent = new Intent(context, ChangeSizeActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changesize);
        activity = this;
        imageUrl = getIntent().getStringExtra("imageUrl");
        initView();
    }

    private void initView() {
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        rlLoading = findViewById(R.id.rlLoading);
        ivBack = findViewById(R.id.ivBack);
        ivPic = findViewById(R.id.ivPic);
        etWitdh = findViewById(R.id.etWitdh);
        etHigh = findViewById(R.id.etHigh);
        tvChange = findViewById(R.id.tvChange);
        tvSave = findViewById(R.id.tvSave);
        tvSize = findViewById(R.id.tvSize);
        ivBack.setOnClickListener(this);
        tvChange.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // Shows the original in ivPic; a successful changeSize later loads the resized image into
        // the same view.
        Glide.with(activity).load(imageUrl).into(ivPic);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvChange) {
            String width = etWitdh.getText().toString().trim();
            String high = etHigh.getText().toString().trim();
            // Both fields are required before any range check; an empty one shows a prompt and
            // sends nothing.
            if (TextUtils.isEmpty(width) || TextUtils.isEmpty(high)) {
                Toasts.show(activity, "请输入照片宽、高");
                return;
            }
            // 与自定义尺寸相同的像素范围
            if (Integer.parseInt(width) < 100 || Integer.parseInt(width) > 1000
                    || Integer.parseInt(high) < 100 || Integer.parseInt(high) > 1000) {
                // Both bounds are inclusive: 100 and 1000 pass, while e.g. a width of 99 or a
                // height of 1001 lands here and no request is sent.
                Toasts.show(activity, "照片宽、高范围：100-1000PX");
                return;
            }
            // Values that reach this call are between 100 and 1000 in each dimension.
            changeSize(Integer.parseInt(width), Integer.parseInt(high));
        } else if (id == R.id.tvSave) {
            // Storage permissions are requested on each save tap, and the download only starts
            // from onSucceed.
            new XPermission(activity).permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)//申请存储权限
                    .request(new PermissionListener() {
                        @Override
                        public void onSucceed() {
                            // The overlay stays up until DownloadPictureUtil calls back. It calls
                            // back on the UI thread, so both callbacks can hide it directly.
                            rlLoading.setVisibility(View.VISIBLE);
                            DownloadPictureUtil.INSTANCE.downloadPicture(activity, newUrl, new OnSaveListener() {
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

                        @Override
                        public void onFiled() {
                            // onFiled is the permission-denied path; nothing is downloaded.
                            Toasts.show(activity, "保存失败请联系客服");
                        }
                    });
        }
    }

    /**
     * 修改尺寸
     * 获取接口：/api/user/smallCustom
     * 方式：POST
     * 参数：url String 原图，width int 宽(px)，height int 高(px)
     */
    private void changeSize(int width, int height) {
        // The overlay is hidden again in both network callbacks, on success and on failure.
        rlLoading.setVisibility(View.VISIBLE);
        // The body has three keys: the original url plus the requested width and height as
        // numbers, e.g. 300 and 400.
        Map<String, Object> params = new HashMap<>(3);
        params.put("url", imageUrl);
        params.put("width", width);
        params.put("height", height);
        String paramStr = new Gson().toJson(params);
        Log.e("paramStr:{}", paramStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        // The Bearer token is the one LoginActivity stores under "token" in SpUtil.
        Request request = new Request.Builder()
                .url(HttpUtils.UTIL_CHANGE_SIZE)
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        // A fresh client for each request, with 30-second connect, read and write timeouts.
        OkHttpClient client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        Toasts.show(activity, "请检查您的网络连接");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, and only code, message and
                // data.url are pulled out with org.json.
                String responseString = response.body().string();
                Log.e("onResponse,{}", "修改尺寸：" + responseString);
                // These stay null if the body is not the expected JSON, which sends control to the
                // else branch below.
                String code = null, message = null, url = null;
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    code = jsonObject.get("code").toString();
                    message = jsonObject.get("message").toString();
                    url = jsonObject.getJSONObject("data").getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Copied into effectively final locals so the UI runnable can capture them.
                String finalCode = code, finalMessage = message, finalUrl = url;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rlLoading.setVisibility(View.GONE);
                        // code is compared as text after toString, so a numeric 200 in the JSON
                        // matches; an empty data.url also counts as failure.
                        if ("200".equals(finalCode) && !TextUtils.isEmpty(finalUrl)) {
                            newUrl = finalUrl;
                            Glide.with(activity).load(newUrl).into(ivPic);
                            // width and height are the arguments of changeSize, e.g. 300 and 400
                            // display as "300x400px".
                            tvSize.setText(width + "x" + height + "px");
                            // Saving becomes reachable only here, after newUrl holds the resized
                            // image.
                            tvSave.setVisibility(View.VISIBLE);
                        } else {
                            // Shows the server's message, or null if parsing stopped before
                            // message was read.
                            Toasts.show(activity, finalMessage);
                        }
                    }
                });
            }
        });
    }
}
