package com.network.goodlookingpic.pay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.application.MyApplication;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps the pay and order tests share, and the tests' own side of a payment: what
 * WeChat would send back to the app, and a WeChat API that records the PayReq instead of opening
 * WeChat (none is installed here).
 */
final class Steps {
    /** The PayReqs the app handed to WeChat, when record() replaced the API. */
    static final List<BaseReq> sent = new ArrayList<>();

    private Steps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's start: MainActivity, the first-start consent agreed, the guest token in. */
    static MainActivity start() throws Exception {
        Backend.start();
        return consent(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** The user agrees to the first-start consent; the guest login follows. */
    static MainActivity consent(MainActivity main) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvGo) != null) {
                dialog.findViewById(R.id.tvGo).performClick();
            }
        }
        Backend.waitFor("guest token", () -> !SpUtil.getInstance().getString("token").isEmpty());
        return main;
    }

    /** SMS login through LoginActivity, started by the screen given (which must start it). */
    static void login(Activity from, String phone) throws Exception {
        LoginActivity login = (LoginActivity) next(from);
        ((EditText) login.findViewById(R.id.etPhone)).setText(phone);
        login.findViewById(R.id.tvGetCode).performClick();
        Backend.waitFor("sms code", () -> {
            try {
                return Backend.smsCode(phone) != null;
            } catch (Exception e) {
                return false;
            }
        });
        ((EditText) login.findViewById(R.id.etCode)).setText(Backend.smsCode(phone));
        login.findViewById(R.id.tvSubmit).performClick();
        Backend.waitFor("login", () -> SpUtil.getInstance().getBoolean("isTrueLogin"));
    }

    /** A fresh phone number, so each test has its own orders on the stub. */
    static String phone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100_000_000L);
    }

    /** Builds the activity the given one started last (fails if none). */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started by " + from.getClass().getSimpleName(), intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the given screen to start another one, then builds that one. */
    static Activity waitNext(Activity from) throws Exception {
        Intent[] found = new Intent[1];
        Backend.waitFor("a screen started by " + from.getClass().getSimpleName(),
                () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    /** The visible dialog holding the view (fails if none). */
    static Dialog dialogWith(int id) throws Exception {
        Backend.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * From the app's start to checkout: the first spec on the home page, a photo picked, the
     * preview saved. Returns the ToPayActivity once its packages are in.
     */
    static Activity checkout(MainActivity main) throws Exception {
        main.findViewById(R.id.rl1).performClick();
        Activity detail = waitNext(main);
        android.view.ViewGroup colors = detail.findViewById(R.id.flCircle);
        Backend.waitFor("colours", () -> colors.getChildCount() > 0);
        click(detail, R.id.tvUp);
        Intent pick = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(portrait())));
        Activity preview = waitNext(detail);
        click(preview, R.id.tvSave);
        Activity toPay = next(preview);
        android.widget.TextView price = toPay.findViewById(R.id.tvPrice);
        Backend.waitFor("packages", () -> price.getText().length() > 0);
        return toPay;
    }

    /** A 600x800 portrait on a plain light background, as a JPEG file. */
    static File portrait() throws Exception {
        File file = new File(app().getCacheDir(), "portrait.jpg");
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xD8, 0xE4, 0xF0));
        g.fillRect(0, 0, 600, 800);
        g.setColor(new Color(0x50, 0x38, 0x30));
        g.fillOval(190, 140, 220, 280);
        g.fillRect(120, 420, 360, 380);
        g.dispose();
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /** Replaces the WeChat API with one that records what the app sends and answers true. */
    static void record() {
        IWXAPI real = MyApplication.getWxapi();
        sent.clear();
        MyApplication.setWxapi((IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        sent.add((BaseReq) args[0]);
                        return true;
                    }
                    return method.invoke(real, args);
                }));
    }

    /** What WeChat sends back after a payment: a PayResp for WXPayEntryActivity, as its SDK builds it. */
    static WXPayEntryActivity wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = app().getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://sendresp?appid=" + MyApplication.APP_ID;
        args.token = "com.tencent.mm.openapi.token";
        args.bundle = bundle;
        MMessageActV2.send(app(), args);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** No dialog is up (the consent one, long closed, may still be the latest). */
    static boolean noDialog() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Forgets the screens earlier tests left listening for pay results (one JVM runs them all). */
    static void forgetListeners() throws Exception {
        java.lang.reflect.Field instance = PayListenerUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the main looper's clock run, e.g. for the screens' delayed steps. */
    static void idleFor(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    /**
     * What the Alipay SDK's pay thread hands PayUtils when Alipay answers (the tests' stand-in for
     * an Alipay app that would let the user pay or cancel).
     */
    static void alipayAnswers(String status) throws Exception {
        java.lang.reflect.Field handler = com.network.goodlookingpic.utils.PayUtils.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        android.os.Message.obtain((android.os.Handler) handler.get(null), 1001, "resultStatus={" + status + "};memo={};result={}").sendToTarget();
    }

    /** The stub's provider callback: the order is paid. */
    static void providerPaid(String orderId) throws Exception {
        Backend.post("/api/pay/notify", "{\"orderId\":\"" + orderId + "\"}");
    }

    /** The user's orders on the stub, newest first (as the order list gets them). */
    static JSONArray orders() {
        OkHttpClient client = new OkHttpClient().newBuilder().readTimeout(30, TimeUnit.SECONDS).build();
        Request request = new Request.Builder().url("https://api.example/api/user/myOrdersList")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{}")).build();
        try (Response response = client.newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
