/*
 * Drives the account tab. It mirrors the login state kept in the SpUtil store onto the avatar,
 * name and logout rows, and routes row taps to other screens, dialogs and policy web pages. Each
 * resume re-reads that state and, while a token is stored, asks the server for the user's
 * purchased package to fill the buy label and the remaining-use count. Logging out clears the
 * stored token and profile, then requests a guest session with the saved loginId. Deleting the
 * account calls the server first and, on success, clears the profile, makes a fresh loginId and
 * requests a guest session with it. Both guest paths save the returned token and restart at
 * MainActivity, and every request is an OkHttp post whose success callbacks hop back to the UI
 * thread through the shared activity field.
 */
package com.network.goodlookingpic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.HowToTakePicActivity;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.OrderListActivity;
import com.network.goodlookingpic.activity.VipActivity;
import com.network.goodlookingpic.activity.WebViewActivity;
import com.network.goodlookingpic.base.BaseFragment;
import com.network.goodlookingpic.bean.LoginBean;
import com.network.goodlookingpic.bean.UserPackage;
import com.network.goodlookingpic.utils.AppManager;
import com.network.goodlookingpic.utils.CommonDialogUtils;
import com.network.goodlookingpic.utils.GetPhoneInfoUtils;
import com.network.goodlookingpic.utils.ItemClickUtils;

import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.utils.Toasts;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * Implements OnClickListener itself, so the single onClick below handles every registered row and
 * tells them apart by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvLogin, tvOpen, tvTime;
    private RelativeLayout rlTop, rlOrder, rlXieYi, rlYinSi, rlOut, rlKeFu, rlQuestion, rlVip, rlOut2;
    /**
     * Reassigned from getActivity() in both lazyLoad and onResume. Every network callback uses it
     * to reach the UI thread, so it must be set before any request starts.
     */
    private Activity activity;
    private CircleImageView ivHeader;
    /**
     * Shown and hidden together with the two logout rows, rlOut and rlOut2.
     */
    private View view1;
    private ImageView ivZx;

    @Override
    protected void lazyLoad() throws Exception {
        // Captured before initView because the logged-out branch passes it to Glide.
        activity = getActivity();
        initView();
    }

    /**
     * Binds the views, registers this fragment as their click listener, then applies the
     * isTrueLogin flag. It runs again on every resume; repeating it does not stack listeners,
     * because setOnClickListener replaces the previous one.
     */
    private void initView() {
        tvTime = (TextView) findViewById(R.id.tvTime);
        view1 = findViewById(R.id.view1);
        rlOut2 = (RelativeLayout) findViewById(R.id.rlOut2);
        tvLogin = (TextView) findViewById(R.id.tvLogin);
        ivZx = (ImageView) findViewById(R.id.ivZx);
        ivHeader = (CircleImageView) findViewById(R.id.ivHeader);
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        rlOrder = (RelativeLayout) findViewById(R.id.rlOrder);
        rlXieYi = (RelativeLayout) findViewById(R.id.rlXieYi);
        rlYinSi = (RelativeLayout) findViewById(R.id.rlYinSi);
        rlOut = (RelativeLayout) findViewById(R.id.rlOut);
        rlKeFu = (RelativeLayout) findViewById(R.id.rlKeFu);
        rlQuestion = (RelativeLayout) findViewById(R.id.rlQuestion);
        rlVip = (RelativeLayout) findViewById(R.id.rlVip);
        tvOpen = (TextView) findViewById(R.id.tvOpen);
        rlKeFu.setOnClickListener(this);
        rlOut2.setOnClickListener(this);
        rlQuestion.setOnClickListener(this);
        rlOut.setOnClickListener(this);
        rlYinSi.setOnClickListener(this);
        rlYinSi.setOnClickListener(this);
        rlXieYi.setOnClickListener(this);
        rlOrder.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        rlVip.setOnClickListener(this);
        ivZx.setOnClickListener(this);
        // Logged out: both account rows and their divider are hidden, the name slot shows the
        // login prompt, the remaining count is blanked and the bundled default avatar is loaded.
        if (!SpUtil.getInstance().getBoolean("isTrueLogin")) {
            rlOut.setVisibility(View.GONE);
            rlOut2.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            tvLogin.setText("点击登录");
            tvTime.setText("");
            Glide.with(activity).load(R.mipmap.ic_mine_head).into(ivHeader);
        } else {
            rlOut.setVisibility(View.VISIBLE);
            rlOut2.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            // localNumber takes priority over nickName. If both are empty the text is left as it
            // was, so after a logged-out pass it still shows "点击登录".
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString("localNumber"))) {
                tvLogin.setText(SpUtil.getInstance().getString("localNumber"));
            } else if (!TextUtils.isEmpty(SpUtil.getInstance().getString("nickName"))) {
                tvLogin.setText(SpUtil.getInstance().getString("nickName"));
            }
            // The avatar is only replaced when a photo value exists; otherwise the view keeps
            // whatever image it already holds.
            if (!TextUtils.isEmpty(SpUtil.getInstance().getString("photo"))) {
                Glide.with(activity).load(SpUtil.getInstance().getString("photo")).into(ivHeader);
            }
        }
    }

    /**
     * Refreshes on every return to the fragment, so login or purchase changes made in other
     * activities show up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity = getActivity();
        initView();
        // Without a token the package request is skipped and tvOpen and tvTime keep their current
        // text.
        if (!TextUtils.isEmpty(SpUtil.getInstance().getString("token"))){
            getPackage();
        }
    }

    /**
     * Posts an empty JSON object, so the request carries nothing but the stored bearer token. On
     * code 200 it switches tvOpen between "立即开通" and "继续购买" and fills tvTime from the response; on
     * any other code it toasts the server message.
     */
    private void getPackage() {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.e("paramStr:{}", json);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        // The Authorization header is built from whatever token is stored at call time.
        Request request = new Request.Builder()
                .url("https://api.app.example/api/user/getUserPackage")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        // A new client with 30-second connect, read and write timeouts is built for each call; no
        // client is shared between requests.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, which is why every view or
        // Toast update below is wrapped in activity.runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request is only logged; the labels keep their previous text.
                Log.e("onFailure", e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so the text is read once here and reused for both
                // the JSONObject parse and the later Gson parse.
                String responseText = response.body().string();
                Log.e("onResponse,{}", "获取购买的套餐：" + responseText);
                JSONObject jsonObject;
                String code = null;
                String message = null;
                String userPackage = null;
                // Fields are read in this order so that code and message are set before data is
                // touched. If "data" is JSON null, or has no "userPackage", the JSONException
                // leaves userPackage null, as does a JSON null "userPackage". A response with code
                // 200 then shows "立即开通".
                try {
                    jsonObject = new JSONObject(responseText);
                    Object codes = jsonObject.get("code");
                    code = codes.toString();
                    Object data = jsonObject.get("data");
                    Object message1 = jsonObject.get("message");
                    message = message1.toString();
                    JSONObject jsonObject1 = new JSONObject(data.toString());
                    Object o = jsonObject1.get("userPackage");
                    userPackage = JSONObject.NULL.equals(o) ? null : o.toString();
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
                // If the body fails to parse before code is read, code stays null and the else
                // branch runs with a null message.
                if ("200".equals(code)) {
                    // Copied into an effectively final local so the Runnable can capture it.
                    String finalUserPackage = userPackage;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both null and "" count as no package, and both clear the count line.
                            if (TextUtils.isEmpty(finalUserPackage)){
                                tvOpen.setText("立即开通");
                                tvTime.setText("");
                            }else {
                                // The whole response is parsed again with Gson to reach
                                // data.userPackage.useNum; for example, useNum 3 shows "剩余次数：3次".
                                UserPackage userPackage = new Gson().fromJson(responseText, UserPackage.class);
                                tvOpen.setText("继续购买");
                                tvTime.setText("剩余次数：" + userPackage.data.userPackage.useNum + "次");
                            }
                        }
                    });
                }else {
                    // Any code other than "200", including a missing one, ends here and shows the
                    // server's message.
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
     * Layout resource supplied to BaseFragment for this fragment.
     */
    @Override
    protected int setContentView() {
        return R.layout.fragment_mine;
    }

    /**
     * Dispatches by view id; a view whose id has no branch here does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlQuestion) {
            startActivity(new Intent(activity, HowToTakePicActivity.class));
        } else if (v.getId() == R.id.rlOrder) {
            // Only the presence of a token is checked, not isTrueLogin, so a guest token from
            // autoLogin also opens the order list.
            if (TextUtils.isEmpty(SpUtil.getInstance().getString("token"))) {
                startActivity(new Intent(getContext(), LoginActivity.class));
            } else {
                startActivity(new Intent(activity, OrderListActivity.class));
            }
        } else if (v.getId() == R.id.rlKeFu) {
            // Customer-service contact is shown by CommonDialogUtils; this fragment does nothing
            // further.
            CommonDialogUtils.showKf(activity);
        } else if (v.getId() == R.id.rlYinSi) {
            // The privacy page is chosen by comparing the app_name string resource with three
            // known names. Any other name, such as a renamed build, gets the last page.
            if (getResources().getString(R.string.app_name).equals("美颜电子证件照")){
                startActivity(WebViewActivity.actionView(activity, "隐私政策", "http://static.app.example/meiyanzhengjianzhao/mydzzjz.html"));
            }else if (getResources().getString(R.string.app_name).equals("智能美颜证件照")){
                startActivity(WebViewActivity.actionView(activity, "隐私政策", "http://static.app.example/meiyanzhengjianzhao/znmyzjz.html"));
            }else if (getResources().getString(R.string.app_name).equals("美颜证件照")){
                startActivity(WebViewActivity.actionView(activity, "隐私政策", "http://static.app.example/meiyanzhengjianzhao/myzjz.html"));
            }else {
                startActivity(WebViewActivity.actionView(activity, "隐私政策", "http://static.app.example/meiyanzhengjianzhao/1jmyzjzAPP_hjfcPolicy.html"));
            }
        } else if (v.getId() == R.id.rlXieYi) {
            // Same name matching as the privacy branch, with a separate user-agreement page for
            // each name and the same kind of fallback.
            if (getResources().getString(R.string.app_name).equals("美颜电子证件照")){
                startActivity(WebViewActivity.actionView(activity, "用户协议", "http://static.app.example/meiyanzhengjianzhao/mydzzjz_yhxy.html"));
            }else if (getResources().getString(R.string.app_name).equals("智能美颜证件照")){
                startActivity(WebViewActivity.actionView(activity, "用户协议", "http://static.app.example/meiyanzhengjianzhao/znmyzjz_yhxy.html"));
            }else if (getResources().getString(R.string.app_name).equals("美颜证件照")){
                startActivity(WebViewActivity.actionView(activity, "用户协议", "http://static.app.example/meiyanzhengjianzhao/myzjz_yhxy.html"));
            }else {
                startActivity(WebViewActivity.actionView(activity, "用户协议", "http://static.app.example/meiyanzhengjianzhao/1jmyzjzAPP_UserAgreement.html"));
            }
        } else if (v.getId() == R.id.rlVip) {
            startActivity(new Intent(activity, VipActivity.class));
        } else if (v.getId() == R.id.rlOut2) {
            // Account deletion. Only the positive button acts, by calling outLogin; the other two
            // callbacks are empty, so cancelling does nothing here.
            CommonDialogUtils.showCommonDialog(activity, "是否注销当前帐号，注销后将无法恢复，请问是否继续？？", "确认", "取消", "温馨提示", new CommonDialogUtils.OnDialogListener() {
                @Override
                public void clickPositive() {
                    outLogin();
                }

                @Override
                public void clickFunction(String tag) {

                }

                @Override
                public void clickNegative() {

                }
            });
        } else if (v.getId() == R.id.tvLogin) {
            // The double-tap warning only fires while logged out. Once logged in, a tap passes
            // both checks and does nothing.
            if (ItemClickUtils.isFastDoubleClick() && !SpUtil.getInstance().getBoolean("isTrueLogin")) {
                Toasts.show(activity, "请勿频繁点击");
                return;
            }
            if (!SpUtil.getInstance().getBoolean("isTrueLogin")) {//true登录
                startActivity(new Intent(getContext(), LoginActivity.class));
            }
        } else if (v.getId() == R.id.rlOut) {
            // Logout asks for confirmation, then switches to a guest session without calling a
            // server logout.
            CommonDialogUtils.showCommonDialog(activity, "是否确认退出登录？", "确认", "取消", "温馨提示", new CommonDialogUtils.OnDialogListener() {
                @Override
                public void clickPositive() {
                    // The token is blanked before Login() runs, so the guest request's
                    // Authorization header no longer carries the old session token. loginId,
                    // deviceId, mac and androidId are kept for that request.
                    SpUtil.getInstance().putBoolean("isTrueLogin", false);
                    SpUtil.getInstance().putString("token", "");
                    SpUtil.getInstance().putString("localNumber", "");
                    SpUtil.getInstance().putString("photo", "");
                    SpUtil.getInstance().putString("nickName", "");
                   // Preferences must be cleared first: Login() reads the store while building its
                   // request.
                   Login();
                }

                @Override
                public void clickFunction(String tag) {

                }

                @Override
                public void clickNegative() {

                }
            });
        }
    }

    /**
     * Requests a guest session using the loginId already stored, unlike LoginAfterOut, which
     * receives a freshly generated id. Success needs code "200" and a non-empty data string; the
     * new token is then saved and the app restarts at MainActivity.
     */
    private void Login() {//登录接口
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        // productCode is fixed, the channel name comes from GetPhoneInfoUtils, and the stored
        // deviceId is sent as both imei and oaid.
        map.put("productCode", "meiyan");
        map.put("qudaoCode", GetPhoneInfoUtils.getChannelName(activity));
        map.put("id", SpUtil.getInstance().getString("loginId"));
        map.put("imei", SpUtil.getInstance().getString("deviceId"));
        map.put("oaid", SpUtil.getInstance().getString("deviceId"));
        map.put("mac", SpUtil.getInstance().getString("mac"));
        map.put("androidId", SpUtil.getInstance().getString("androidId"));
        String json = gson.toJson(map);
        Log.e("paramStr:{}", json);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/guest/autoLogin")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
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
                String responseText = response.body().string();
                // the body carries the session token, so only the status is logged
                Log.e("onResponse,{}", "自动登录：" + response.code());
                JSONObject jsonObject;
                String code = null;
                String message = null;
                String dataInfo = null;
                // The fields are read in the order code, data, message. A missing data field
                // leaves dataInfo null and fails the check below; a missing message after a valid
                // data field still allows success, with message null.
                try {
                    jsonObject = new JSONObject(responseText);
                    code = jsonObject.get("code").toString();
                    dataInfo = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // JSON null in data becomes the string "null", which is not empty, so this check
                // passes it.
                if ("200".equals(code) && !TextUtils.isEmpty(dataInfo)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // LoginBean is parsed from the raw body on the UI thread, and
                            // getData().getToken() supplies the new session.
                            LoginBean loginBean = new Gson().fromJson(responseText, LoginBean.class);
                            // The same token goes into "token", which is read by every request's
                            // Authorization header in this class, and into "autoToken".
                            // isTrueLogin stays false, so initView shows the logged-out layout.
                            SpUtil.getInstance().putString("token", loginBean.getData().getToken());
                            SpUtil.getInstance().putBoolean("isTrueLogin", false);
                            SpUtil.getInstance().putString("autoToken", loginBean.getData().getToken());
                            // AppManager.finishAllActivity() runs before MainActivity starts, so
                            // the app reopens at MainActivity under the guest session.
                            AppManager.finishAllActivity();
                            startActivity(new Intent(activity, MainActivity.class));
                        }
                    });
                } else {
                    // On failure nothing stored changes, but the logout step has already cleared
                    // the token and profile.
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
     * Returns a random int in [0, i), or 0 when i is zero or negative, since Random.nextInt
     * rejects non-positive bounds. getNum(9) yields one digit from 0 to 8.
     */
    private int getNum(int i) {
        if (i > 0) {
            return new Random().nextInt(i);
        }
        return 0;
    }

    /**
     * Asks the server to delete the account, sending an empty body and the current token. On code
     * 200 it clears the login flag and profile but keeps the token, shows the server message, then
     * initUser starts a new guest identity. On any other code only the message is shown.
     */
    private void outLogin() {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        String json = gson.toJson(map);
        Log.e("paramStr:{}", json);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/logoutInfo")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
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
                String responseText = response.body().string();
                Log.e("onResponse,{}", "注销：" + responseText);
                JSONObject jsonObject;
                String code = null;
                String message = null;
                String userPackage = null;
                // code and message are read before data, so a 200 response whose data lacks
                // userPackage still reaches the success branch with its message set.
                try {
                    jsonObject = new JSONObject(responseText);
                    code = jsonObject.get("code").toString();
                    Object data = jsonObject.get("data");
                    message = jsonObject.get("message").toString();
                    JSONObject jsonObject1 = new JSONObject(data.toString());
                    userPackage = jsonObject1.get("userPackage").toString();
                } catch (
                        JSONException e) {
                    e.printStackTrace();
                }
                if ("200".equals(code)) {
                    String finalMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The token is not cleared here, so LoginAfterOut still authorises
                            // with it until the new token replaces it.
                            SpUtil.getInstance().putBoolean("isTrueLogin", false);
                            SpUtil.getInstance().putString("localNumber", "");
                            SpUtil.getInstance().putString("photo", "");
                            SpUtil.getInstance().putString("nickName", "");
                            Toasts.show(activity, finalMessage);
                            // Runs on the UI thread after the preferences are cleared, which
                            // starts the second network call only once deletion has succeeded.
                            initUser();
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
     * Builds a new loginId from the current time in milliseconds followed by six random digits,
     * each from 0 to 8. With a time of 123 and digits 4,0,8,1,2,7 the id is "123408127".
     */
    private void initUser() {
        String currentTime = System.currentTimeMillis() + "";
        String head = null;
        for (int i = 0; i < 6; i++) {
            getNum(i);
            // head starts null, so the first digit is concatenated onto an empty string instead of
            // producing "null" plus the digit.
            if (head != null)
                head = head + getNum(9);
            else {
                head = "" + getNum(9);
            }
        }
        String id = currentTime + head;
        // Stored before the request, so a later logout's Login() reuses this id.
        SpUtil.getInstance().putString("loginId", id);
        LoginAfterOut(id);
    }

    /**
     * Same guest login as Login(), but with the freshly generated id passed in. The Authorization
     * header still carries the token that outLogin kept.
     */
    private void LoginAfterOut(String id) {
        Map<String, Object> map = new HashMap<>(2);
        Gson gson = new Gson();
        map.put("productCode", "meiyan");
        map.put("qudaoCode", GetPhoneInfoUtils.getChannelName(activity));
        map.put("id", id);
        map.put("imei", SpUtil.getInstance().getString("deviceId"));
        map.put("oaid", SpUtil.getInstance().getString("deviceId"));
        map.put("mac", SpUtil.getInstance().getString("mac"));
        map.put("androidId", SpUtil.getInstance().getString("androidId"));
        String json = gson.toJson(map);
        Log.e("paramStr:{}", json);
        MediaType JSON = MediaType.parse("application/json;charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url("https://api.app.example/api/guest/autoLogin")
                .addHeader("content-type", "application/json;charset=utf-8")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(body)
                .build();
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS).build();
        Call call = client.newCall(request);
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
                String responseText = response.body().string();
                // the body carries the session token, so only the status is logged
                Log.e("onResponse,{}", "自动登录：" + response.code());
                JSONObject jsonObject;
                String code = null;
                String message = null;
                String dataInfo = null;
                try {
                    jsonObject = new JSONObject(responseText);
                    code = jsonObject.get("code").toString();
                    dataInfo = jsonObject.get("data").toString();
                    message = jsonObject.get("message").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Same success rule as Login(): code "200" with a non-empty data string. On
                // success the new token replaces the old one and the app restarts at MainActivity.
                if ("200".equals(code) && !TextUtils.isEmpty(dataInfo)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoginBean loginBean = new Gson().fromJson(responseText, LoginBean.class);
                            SpUtil.getInstance().putString("token", loginBean.getData().getToken());
                            SpUtil.getInstance().putBoolean("isTrueLogin", false);
                            SpUtil.getInstance().putString("autoToken", loginBean.getData().getToken());
                            // Every activity is finished through AppManager, including the one
                            // this fragment lives in, before MainActivity starts.
                            AppManager.finishAllActivity();
                            startActivity(new Intent(activity, MainActivity.class));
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
}
