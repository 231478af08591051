/*
 * Keeps a device-bound guest session alive for every screen that extends this base. Each screen
 * colours its status bar and registers with AppManager when created. On each resume it checks any
 * stored token against the server, and creates and logs in a guest id when none is stored. All
 * state passes through SpUtil keys such as token, loginId and the device identifiers. OkHttp
 * replies arrive on a background thread, so every write and toast is posted back with
 * runOnUiThread.
 */
package com.network.goodlookingpic.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.bean.LoginBean;
import com.network.goodlookingpic.utils.AppManager;
import com.network.goodlookingpic.utils.GetPhoneInfoUtils;

import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;
import com.network.goodlookingpic.utils.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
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
 * Subclasses get the guest login, token check and keyboard hiding only if they call super in
 * onCreate and onResume.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set in onCreate and used by the network callbacks as the Context for toasts and intents and
     * as the target of runOnUiThread.
     */
    private BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化状态栏
        initStatuesBar();
        activity = this;
        // Registering here is what lets the successful re-login in Login() close every open screen
        // through AppManager.finishAllActivity().
        AppManager.addActivity(this);
    }

    /**
     * Builds the guest id as the current millisecond timestamp followed by six random digits,
     * stores it, then sends it to the server; with timestamp T and digits 3,0,5,1,8,2 the id is T
     * + "305182".
     */
    protected void initUser() {
        String currentTimeStamp=System.currentTimeMillis()+"";
        String num = null;
        // Each pass appends one value of getNum(9), which is 0 to 8, so the suffix is always
        // exactly six characters.
        for (int m = 0; m < 6; m++) {
            getNum(m);
            if (num != null) {
                num += getNum(9);
            } else {
                num = getNum(9) + "";
            }
        }

        // Stored before the request so that onResume does not start a second guest login while
        // this one is in flight.
        SpUtil.getInstance().putString("loginId",currentTimeStamp+num);

        autoLogin(currentTimeStamp+num);

    }

    /**
     * Returns a value in [0, num) from a fresh Random, or 0 when num is zero or negative.
     */
    private int getNum(int num) {
        Random rand = new Random();
        if (num > 0) {
            return rand.nextInt(num);
        }
        return 0;
    }

    /**
     * Posts the guest id with the device identifiers to the guest login endpoint and, on success,
     * keeps the returned token as both token and autoToken.
     */
    private void autoLogin(String loginId) {
        Log.e("sadfasdfasd",loginId);
        Map<String, Object> params = new HashMap<>(2);
        Gson gson = new Gson();
        params.put("productCode", "meiyan");
        params.put("qudaoCode", GetPhoneInfoUtils.getChannelName(activity));
        params.put("id", loginId);
        // The same deviceId value is sent as both imei and oaid.
        params.put("imei", SpUtil.getInstance().getString("deviceId"));
        params.put("oaid", SpUtil.getInstance().getString("deviceId"));
        params.put("mac", SpUtil.getInstance().getString("mac"));
        params.put("androidId", SpUtil.getInstance().getString("androidId"));
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);

        // The Authorization header carries whatever token is stored, which gives just "Bearer "
        // when none is saved yet.
        Request request = new Request.Builder()
                .url("https://api.picapp.example/api/guest/autoLogin")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();

        // A new client with 30-second connect, read and write limits is built for each call.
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
                        // No guest id without a login: the next onResume tries again.
                        SpUtil.getInstance().putString("loginId", "");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the whole reply is kept in string for both
                // the JSONObject check and the later Gson parse.
                String string = response.body().string();

                Log.e("onResponse,{}", "自动登录：" + response.code());

                String code = null;
                String data = null;
                String message = null;
                // If a key is missing, the JSONException leaves the later fields null; a missing
                // code makes the check below fail and sends control to the else branch.
                try {
                    JSONObject jsonObj = new JSONObject(string);
                    code = jsonObj.get("code").toString();
                    data = jsonObj.get("data").toString();
                    message = jsonObj.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String finalMessage = message;
                // A reply counts as a success only when code is the string "200" and data is
                // non-empty.
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Gson gson = new Gson();
                            LoginBean loginBeans = gson.fromJson(string, LoginBean.class);

                            SpUtil.getInstance().putString("token", loginBeans.getData().getToken());
                            // False marks the session as a guest session and not a real user
                            // login.
                            SpUtil.getInstance().putBoolean("isTrueLogin", false);
                            SpUtil.getInstance().putString("autoToken", loginBeans.getData().getToken());

                        }
                    });
                } else {
                    // Any other outcome, including a body that is not JSON, clears loginId so the
                    // next resume makes a new id, and shows the server message, which may be null.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpUtil.getInstance().putString("loginId", "");
                            Toasts.show(activity, finalMessage);

                        }
                    });
                }
            }
        });
    }

    private void initStatuesBar() {
        // The status bar colour can only be set from Lollipop on, so older devices keep the
        // default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
        }
    }

    @Override
    protected void onResume() {
        // The token check and the guest login are separate checks and can both start in the same
        // resume.
        super.onResume();

        if (!TextUtils.isEmpty(SpUtil.getInstance().getString("token"))) {
            tryToken();
        }

        // A guest login starts only when no loginId is stored and at least one of deviceId, mac or
        // androidId is non-empty.
        if (TextUtils.isEmpty(SpUtil.getInstance().getString("loginId")) && (
                !TextUtils.isEmpty(SpUtil.getInstance().getString("deviceId")) ||
                        !TextUtils.isEmpty(SpUtil.getInstance().getString("mac")) ||
                        !TextUtils.isEmpty(SpUtil.getInstance().getString("androidId")))
        ) {
            // 生成游客登录ID并自动登录
            initUser();
        }
    }

    //隐藏虚拟键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, so the keyboard hides at most once per tap
        // and moves and lifts are ignored.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (Util.isShouldHideKeyboard(v, ev)) {
                Util.hideKeyboard(v.getWindowToken(), activity);
            }
        }
        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //检查token是否过期
    private void tryToken() {


        // Nothing is put in the map, so the request body is the empty JSON object "{}"; the bearer
        // token alone identifies the user.
        Map<String, Object> params = new HashMap<>(2);
        Gson gson = new Gson();
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);

        Request request_c = new Request.Builder()
                .url("https://api.picapp.example/api/user/getUserPackage")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();

        OkHttpClient client_c = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();

        // Only code "405" changes state; a "200" reply posts an empty runnable, and any other code
        // or a failed call is just logged.
        client_c.newCall(request_c).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("onFailure", e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String string = response.body().string();


                Log.d("onResponse,{}", "检查token是否过期：" + string);

                String code = null;
                String data = null;
                // code and data are assigned before the userPackage lookup, so a data object
                // without userPackage still ends in the 200 branch.
                try {
                    JSONObject jsonObj = new JSONObject(string);
                    code = jsonObj.get("code").toString();
                    data = jsonObj.get("data").toString();

                    JSONObject json = new JSONObject(jsonObj.get("data").toString());

                    json.get("userPackage").toString();

                    jsonObj.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String finalCode = code;
                String finalData = data;
                if ("200".equals(finalCode) && !TextUtils.isEmpty(finalData)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                } else if ("405".equals(finalCode)) {
                    // A 405 reply is treated as an expired token, so the token and the cached
                    // profile fields are cleared on the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SpUtil.getInstance().putString("token", "");
                            SpUtil.getInstance().putString("localNumber", "");
                            SpUtil.getInstance().putBoolean("isTrueLogin", false);
                            SpUtil.getInstance().putString("photo", "");
                            SpUtil.getInstance().putString("nickName", "");

                            Toasts.show(activity, "token过期已过期,请重新登录");

                            // With no device identifier at all, a guest login is impossible, so
                            // the user is sent to LoginActivity.
                            if(TextUtils.isEmpty(SpUtil.getInstance().getString("deviceId"))&&
                                    TextUtils.isEmpty(SpUtil.getInstance().getString("mac"))&&
                                    TextUtils.isEmpty(SpUtil.getInstance().getString("androidId")))
                                startActivity(new Intent(activity, LoginActivity.class));
                            else {

                                // Otherwise a new guest token is fetched at once with the stored
                                // loginId.
                                Login();


                            }

                        }
                    });
                }
            }
        });
    }


    /**
     * Re-runs the guest login with the loginId already stored and not a new one, so the server
     * sees the same guest id again.
     */
    private void Login() {



        Map<String, Object> params = new HashMap<>(2);
        Gson gson = new Gson();
        params.put("productCode", "meiyan");
        params.put("qudaoCode", GetPhoneInfoUtils.getChannelName(activity));
        params.put("id", SpUtil.getInstance().getString("loginId"));
        params.put("imei", SpUtil.getInstance().getString("deviceId"));
        params.put("oaid", SpUtil.getInstance().getString("deviceId"));
        params.put("mac", SpUtil.getInstance().getString("mac"));
        params.put("androidId", SpUtil.getInstance().getString("androidId"));
        String paramStr = gson.toJson(params);
        Log.e("paramStr:{}", paramStr);

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), paramStr);

        // The Authorization header is built while tryToken's runnable runs, after it has cleared
        // the token, so it carries an empty bearer value.
        Request request = new Request.Builder()
                .url("https://api.picapp.example/api/guest/autoLogin")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();

        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();

        // Failures post an empty runnable, so the cleared token stays empty until a later resume
        // or login.
        client.newCall(request).enqueue(new Callback() {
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
                String string = response.body().string();

                Log.e("onResponse,{}", "自动登录：" + response.code());

                String code = null;
                String data = null;
                String message = null;
                try {
                    JSONObject jsonObj = new JSONObject(string);
                    code = jsonObj.get("code").toString();
                    data = jsonObj.get("data").toString();
                    message = jsonObj.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String finalMessage = message;
                if ("200".equals(code) && !TextUtils.isEmpty(data)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                    Gson gson = new Gson();
                    // The full reply is parsed as LoginBean; a data object without a token would
                    // leave getData() or getToken() null.
                    LoginBean loginBeans = gson.fromJson(string, LoginBean.class);

                    SpUtil.getInstance().putString("token", loginBeans.getData().getToken());
                    SpUtil.getInstance().putBoolean("isTrueLogin", false);
                    SpUtil.getInstance().putString("autoToken", loginBeans.getData().getToken());

                    // After the new token is saved, every registered screen is closed and
                    // MainActivity is started fresh, so no screen keeps the old session.
                    AppManager.finishAllActivity();
                    startActivity(new Intent(activity, MainActivity.class));

                        }
                    });
                } else {
                    // On a rejected login only the server message is shown, and loginId is kept
                    // for the next try.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Toasts.show(activity, finalMessage);

                        }
                    });
                }
            }
        });
    }
}
