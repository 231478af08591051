/*
 * Shows one photo specification and loads its background colors. A logged-in user can then pick a
 * gallery image, which is uploaded as Base64 to be made into an ID photo. onCreate reads the spec
 * from the "homeListBean" extra, fills the labels and starts getColor, whose reply fills colorList
 * and the circle row. makePhoto later sends the first color of that list along with the image.
 * DiyDetailActivity overrides the hook methods colorUrl, colorParams, makeUrl, makeParams and
 * previewType, so one request flow serves both pages. The reply opens PhotoErrorActivity on a
 * failed check, otherwise PhotoPreViewActivity.
 */
package com.network.goodlookingpic.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.ColorBean;
import com.network.goodlookingpic.bean.CreatPhotoBean;
import com.network.goodlookingpic.bean.HomeListBean;
import com.network.goodlookingpic.utils.GlideImageLoader;
import com.network.goodlookingpic.utils.HttpUtils;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;
import com.network.goodlookingpic.view.FlowLayout;
import com.network.goodlookingpic.view.circle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * 规格详情页：显示尺寸、底色，选择照片上传制作。DiyDetailActivity（自定义尺寸）继承本页，
 * 只换底色接口、制作接口和预览类型。
 */
public class TypeDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code tying the gallery pick started in onClick to its handling in onActivityResult.
     */
    private static final int REQUEST_PICK = 1001;
    /**
     * Same object as this, used from the network callbacks.
     */
    Activity activity;
    private RelativeLayout rlTop, rlLoading, rlSize;
    private ImageView ivBack, ivPhoto, ivLoding;
    private TextView tvTitle, tvName, tvPixel, tvSize, tvResolution, tvFile, tvUp;
    private FlowLayout flCircle;
    /**
     * Protected so subclasses can build their request bodies from the same spec; set once in
     * onCreate.
     */
    protected HomeListBean.DataBean homeListBean;
    /**
     * Filled by getColor's success path and read by makePhoto; it stays null until a color reply
     * arrives.
     */
    private ColorBean colorList;

    /**
     * Always targets this class; DiyDetailActivity has its own factory with the same extra key.
     */
    public static Intent actionView(Context context, HomeListBean.DataBean bean) {
        Intent intent = new Intent(context, TypeDetailActivity.class);
        intent.putExtra("homeListBean", bean);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typedetail);
        activity = this;
        // The extra must be a Serializable HomeListBean.DataBean, since initView dereferences it
        // right away.
        homeListBean = (HomeListBean.DataBean) getIntent().getSerializableExtra("homeListBean");
        initView();
        // getColor runs after initView because its UI step adds views to flCircle.
        getColor();
    }

    private void initView() {
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        tvTitle = findViewById(R.id.tvTitle);
        tvName = findViewById(R.id.tvName);
        tvPixel = findViewById(R.id.tvPixel);
        rlSize = findViewById(R.id.rlSize);
        tvSize = findViewById(R.id.tvSize);
        tvResolution = findViewById(R.id.tvResolution);
        tvFile = findViewById(R.id.tvFile);
        flCircle = findViewById(R.id.flCircle);
        ivPhoto = findViewById(R.id.ivPhoto);
        rlLoading = findViewById(R.id.rlLoading);
        ivLoding = findViewById(R.id.ivLoding);
        // The GIF plays inside the loading overlay, and rlLoading's visibility decides when it is
        // seen.
        Glide.with(activity).asGif().load(R.mipmap.ic_loading).into(ivLoding);
        tvUp = findViewById(R.id.tvUp);
        ivBack.setOnClickListener(this);
        tvUp.setOnClickListener(this);
        tvTitle.setText(homeListBean.name);
        tvName.setText(homeListBean.name);
        // Example: sdWidth 295 and sdHigh 413 show as "295×413px".
        tvPixel.setText(homeListBean.sdWidth + "×" + homeListBean.sdHigh + "px");
        // 自定义尺寸没有冲印尺寸（为0），不显示这一行
        if (homeListBean.sizeWidth == 0) {
            rlSize.setVisibility(View.GONE);
        } else {
            tvSize.setText(homeListBean.sizeWidth + "×" + homeListBean.sizeHigh + "mm");
        }
        tvResolution.setText(homeListBean.sdResolution + "dpi");
        // Example: sdFileMin 10 and sdFileMax 30 show as "10-30KB".
        tvFile.setText(homeListBean.sdFileMin + "-" + homeListBean.sdFileMax + "KB");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.tvUp) {
            // With no stored token the user is sent to LoginActivity instead of the picker; a
            // later tap after login opens the picker.
            if (TextUtils.isEmpty(SpUtil.getInstance().getString("token"))) {
                startActivity(new Intent(activity, LoginActivity.class));
                return;
            }
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Asks a gallery app for an image from external storage; the chosen Uri comes back in
            // onActivityResult.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a Uri are ignored.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The picked image is shown in ivPhoto before the upload starts.
            new GlideImageLoader().displayImage(activity, uri, ivPhoto, 0, 0);
            try {
                // toBase64 runs on the UI thread and reads the whole file before makePhoto sends
                // it.
                makePhoto(toBase64(uri));
            } catch (IOException e) {
                e.printStackTrace();
                // Only read errors land here; upload errors are reported inside makePhoto.
                Toasts.show(activity, "读取照片失败，请重新选择");
            }
        }
    }

    private String toBase64(Uri uri) throws IOException {
        // The stream is opened through the ContentResolver, which resolves the content Uri
        // returned by the picker.
        InputStream in = getContentResolver().openInputStream(uri);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read returns -1, holding the whole file in memory.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // NO_WRAP keeps line breaks out of the Base64 so it fits in one JSON string. The output is
        // about 4/3 of the input, e.g. 300 KB of image becomes about 400 KB of text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * 底色列表的接口，自定义尺寸时查询全部底色
     */
    protected String colorUrl() {
        return HttpUtils.FIND_COLOR_DETAIL;
    }

    /**
     * Sends the spec id; DiyDetailActivity sends an empty map instead.
     */
    protected Map<String, Object> colorParams() {
        Map<String, Object> map = new HashMap<>(2);
        map.put("id", homeListBean.id);
        return map;
    }

    /**
     * 制作照片的接口和参数，底色取列表第一个
     */
    protected String makeUrl() {
        return HttpUtils.CREAR_PHOTO;
    }

    /**
     * Must return a mutable map, since makePhoto adds the "image" key to it afterwards.
     */
    protected Map<String, Object> makeParams(ColorBean.DataBean color) {
        Map<String, Object> map = new HashMap<>(2);
        map.put("professionId", homeListBean.id);
        map.put("colorId", color.id);
        return map;
    }

    /**
     * 预览页类型：1按人像查询颜色，0查询全部颜色
     */
    protected int previewType() {
        // DiyDetailActivity returns 0 here.
        return 1;
    }

    private void getColor() {
        // The body and URL come from the hook methods, so this same code serves both pages.
        String paramStr = new Gson().toJson(colorParams());
        Log.e("paramStr:{}", paramStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder().url(colorUrl()).addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure is only logged, and colorList keeps its previous value.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "查找颜色：" + string);
                String code = null, data = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Any reply other than code "200" with non-empty data leaves the color row as it
                // was.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            colorList = new Gson().fromJson(string, ColorBean.class);
                            // Clears old circles so a repeated call does not add duplicates.
                            flCircle.removeAllViews();
                            for (int i = 0; i < colorList.data.size(); i++) {
                                // Inflated without a parent, then attached by addView below.
                                View group = LayoutInflater.from(activity).inflate(R.layout.item_circle2, null);
                                circle circle = group.findViewById(R.id.circle);
                                // White, matched only as the exact lowercase "#ffffff", is drawn
                                // with "#979797" and the flag true. Every other color passes its
                                // own rgb with false, so "#FFFFFF" would take the else branch.
                                if (colorList.data.get(i).rgb.equals("#ffffff")) {
                                    circle.setAttrs("#979797", true, 10, colorList.data.get(i).gradientType);
                                } else {
                                    circle.setAttrs(colorList.data.get(i).rgb, false, 10, colorList.data.get(i).gradientType);
                                }
                                flCircle.addView(group);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 上传照片制作证件照：不合格打开错误页，否则打开预览页
     */
    private void makePhoto(String image) {
        // The overlay is hidden again in each callback branch below.
        rlLoading.setVisibility(View.VISIBLE);
        // Uses the first color returned by getColor; the same color object is later passed to the
        // preview page.
        ColorBean.DataBean color = colorList.data.get(0);
        Map<String, Object> map = makeParams(color);
        // The image is added after the hook builds the map, so subclass overrides never handle it.
        map.put("image", image);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), new Gson().toJson(map));
        Request request = new Request.Builder().url(makeUrl()).addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token")).post(requestBody).build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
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
                // The callback runs on OkHttp's thread, so the code below only parses; every view
                // change goes through runOnUiThread.
                String string = response.body().string();
                Log.e("onResponse,{}", "制作照片：" + string);
                String code = null, data = null, message = null;
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    code = jsonObject.get("code").toString();
                    data = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success needs code "200" and a non-empty data; anything else shows the server
                // message.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rlLoading.setVisibility(View.GONE);
                            CreatPhotoBean bean = new Gson().fromJson(string, CreatPhotoBean.class);
                            // A non-empty check_fail_msg sends the user to the error page with the
                            // returned single photo and that message.
                            if (!TextUtils.isEmpty(bean.data.check_fail_msg)) {
                                startActivity(PhotoErrorActivity.actionView(activity, bean.data.signle_photo, bean.data.check_fail_msg));
                            } else {
                                // The preview receives the whole reply, the spec, the color used
                                // and the full color list, plus previewType() from the hook.
                                startActivity(PhotoPreViewActivity.actionView(activity, bean, homeListBean, color, colorList, previewType()));
                            }
                        }
                    });
                } else {
                    // Copied so the UI runnable can capture it; it is null if parsing failed.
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
}
