/*
 * Logs a user in with a phone number and an SMS code: sendSms asks the server to text a code, and
 * login trades the phone and code for a session. Both requests go through post, which sends a JSON
 * body with a Bearer header and delivers the reply on OkHttp's callback thread. Results are
 * therefore shown via runOnUiThread. A successful login writes the token and profile fields into
 * SpUtil, where other screens read "token" for their Authorization header, and then closes this
 * screen.
 */
package com.network.goodlookingpic.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.base.BaseActivity;
import com.network.goodlookingpic.bean.WxLoginBean;
import com.network.goodlookingpic.utils.GetPhoneInfoUtils;
import com.network.goodlookingpic.utils.HttpUtils;
import com.network.goodlookingpic.utils.SpUtil;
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
 * 手机号验证码登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private RelativeLayout rlTop;
    private EditText etPhone, etCode;
    private TextView tvGetCode, tvSubmit;
    /**
     * Same object as this, used as the Context inside callbacks.
     */
    LoginActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        activity = this;
        initView();
    }

    private void initView() {
        rlTop = findViewById(R.id.rlTop);
        Util.setImmerseLayout(activity, rlTop);
        ivBack = findViewById(R.id.ivBack);
        etPhone = findViewById(R.id.etPhone);
        etCode = findViewById(R.id.etCode);
        tvGetCode = findViewById(R.id.tvGetCode);
        tvSubmit = findViewById(R.id.tvSubmit);
        ivBack.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back is handled before validation so it works even with an empty phone field.
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
            return;
        }
        String phone = etPhone.getText().toString().trim();
        // Accepts exactly 11 digits starting with 1; a 10-digit number, or one starting with 2,
        // stops here with a toast. Both the get-code and submit buttons are gated by this check.
        if (!phone.matches("1\\d{10}")) {
            Toasts.show(activity, "请输入正确的手机号");
            return;
        }
        if (id == R.id.tvGetCode) {
            sendSms(phone);
        } else if (id == R.id.tvSubmit) {
            String smsCode = etCode.getText().toString().trim();
            // Only emptiness is checked here; the server judges the code itself.
            if (TextUtils.isEmpty(smsCode)) {
                Toasts.show(activity, "请输入验证码");
                return;
            }
            login(phone, smsCode);
        }
    }

    //获取短信验证码
    private void sendSms(String phone) {
        // The body has a single phone key.
        Map<String, Object> params = new HashMap<>(2);
        params.put("phone", phone);
        post(HttpUtils.SEND_SMS, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the user gets no toast.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("onResponse,{}", "获取验证码：" + string);
                String code = null;
                String message = null;
                try {
                    JSONObject jsonObj = new JSONObject(string);
                    code = jsonObj.get("code").toString();
                    message = jsonObj.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On code "200" the fixed "sent" message is shown, otherwise the server's message,
                // which is null if parsing failed.
                String finalMessage = "200".equals(code) ? "验证码已发送" : message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toasts.show(activity, finalMessage);
                    }
                });
            }
        });
    }

    //登录
    private void login(String phone, String smsCode) {
        Map<String, Object> params = new HashMap<>(4);
        params.put("phone", phone);
        params.put("smsCode", smsCode);
        // productCode comes from HttpUtils.PRODUCT_NAME and qudaoCode from
        // GetPhoneInfoUtils.getChannelName.
        params.put("productCode", HttpUtils.PRODUCT_NAME);
        params.put("qudaoCode", GetPhoneInfoUtils.getChannelName(activity));
        post(HttpUtils.LOGIN, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // As in sendSms, a failure is only logged.
                Log.e("onFailure", e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                // the body carries the session token, so only the status is logged
                Log.e("onResponse,{}", "登录：" + response.code());
                String code = null;
                String data = null;
                String message = null;
                try {
                    // org.json only pulls code, message and data for the success test; the full
                    // body is mapped with Gson later, on the UI thread.
                    JSONObject jsonObj = new JSONObject(string);
                    code = jsonObj.get("code").toString();
                    message = jsonObj.get("message").toString();
                    data = jsonObj.get("data").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String finalCode = code;
                String finalData = data;
                String finalMessage = message;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs code "200" and a non-empty data; only then is the body
                        // mapped to WxLoginBean.
                        if ("200".equals(finalCode) && !TextUtils.isEmpty(finalData)) {
                            WxLoginBean loginBean = new Gson().fromJson(string, WxLoginBean.class);
                            // This token is what post and the other activities send as "Bearer " +
                            // token; isTrueLogin is set to true alongside it.
                            SpUtil.getInstance().putString("token", loginBean.data.token);
                            SpUtil.getInstance().putBoolean("isTrueLogin", true);
                            SpUtil.getInstance().putString("localNumber", loginBean.data.phone);
                            SpUtil.getInstance().putString("nickName", loginBean.data.nickName);
                            SpUtil.getInstance().putString("photo", loginBean.data.headImgUrl);
                            Toasts.show(activity, "登录成功");
                            // Closing returns to the screen that opened login, e.g.
                            // TypeDetailActivity when its upload button found no token.
                            finish();
                        } else {
                            Toasts.show(activity, finalMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Shared by both requests. It reads the token at call time, so before login the header carries
     * whatever SpUtil holds for "token". It builds a new client with 30-second timeouts and
     * enqueues asynchronously, so the callback runs off the UI thread.
     */
    private void post(String url, Map<String, Object> params, Callback callback) {
        String paramStr = new Gson().toJson(params);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(callback);
    }
}
