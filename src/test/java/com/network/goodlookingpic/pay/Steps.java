package com.network.goodlookingpic.pay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.application.MyApplication;
import com.network.goodlookingpic.utils.ItemClickUtils;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.network.goodlookingpic.utils.PayUtils;
import com.network.goodlookingpic.utils.SpUtil;
import com.network.goodlookingpic.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's steps the pay and order tests share, and the tests' own side of a payment: a WeChat
 * API that records the PayReq (no WeChat is installed here), WeChat's and Alipay's answers as
 * their SDKs hand them to the app, and the stub's provider callback.
 */
final class Steps {
    /** The requests the app handed to WeChat since record(). */
    static final List<BaseReq> sent = new ArrayList<>();

    private Steps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        view.performClick();
    }

    /** The app's start: MainActivity, the first-start consent agreed, the guest token in. */
    static MainActivity start() throws Exception {
        Backend.start();
        return consent(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity consent(MainActivity main) throws Exception {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.tvGo) != null) {
                dialog.findViewById(R.id.tvGo).performClick();
            }
        }
        Backend.waitFor("guest token", () -> !SpUtil.getInstance().getString("token").isEmpty());
        return main;
    }

    /** The app's start, then SMS login from the mine tab with a fresh phone (its own orders). */
    static MainActivity startLoggedIn() throws Exception {
        MainActivity main = start();
        click(main, R.id.rbMine);
        ReflectionHelpers.setStaticField(ItemClickUtils.class, "lastClickTime", 0L); // the fast-click guard's window is process-wide
        click(main, R.id.tvLogin);
        login(main, freshPhone());
        return main;
    }

    static String freshPhone() {
        return "139" + String.format("%08d", System.nanoTime() / 1000 % 100_000_000L);
    }

    /** SMS login on the LoginActivity the given screen started. */
    static void login(Activity from, String phone) throws Exception {
        Activity login = next(from);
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

    /** Waits for the given screen to start another, then builds that one. */
    static Activity next(Activity from) throws Exception {
        Intent[] found = new Intent[1];
        Backend.waitFor("a screen started by " + from.getClass().getSimpleName(), () -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class), found[0]).setup().get();
    }

    /** The dialog up holding the view. */
    static Dialog dialogWith(int id) throws Exception {
        Backend.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static boolean noDialog() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /** Home's first spec, a photo picked, the preview saved: the checkout once its packages are in. */
    static Activity checkout(MainActivity main) throws Exception {
        main.findViewById(R.id.rl1).performClick();
        Activity detail = next(main);
        ViewGroup colors = detail.findViewById(R.id.flCircle);
        Backend.waitFor("colours", () -> colors.getChildCount() > 0);
        click(detail, R.id.tvUp);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(portrait())));
        Activity preview = next(detail);
        click(preview, R.id.tvSave);
        Activity toPay = next(preview);
        Backend.waitFor("packages", () -> text(toPay, R.id.tvPrice).length() > 0);
        return toPay;
    }

    /** A portrait on a plain light background, as a JPEG file. */
    static File portrait() throws Exception {
        File file = new File(app().getCacheDir(), "portrait.jpg");
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xD8E4F0));
        g.fillRect(0, 0, 600, 800);
        g.setColor(new Color(0x503830));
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

    /** WeChat's answer after a payment: a PayResp for WXPayEntryActivity, built as WeChat's SDK does. */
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

    /** Alipay's answer as the SDK's pay thread hands it to PayUtils. */
    static void alipayAnswers(String status) throws Exception {
        Field handler = PayUtils.class.getDeclaredField("mHandler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(null), 1001, "resultStatus={" + status + "};memo={};result={}").sendToTarget();
    }

    /** The stub's provider callback: the order is paid. */
    static void providerPaid(String orderId) throws Exception {
        Backend.post("/api/pay/notify", "{\"orderId\":\"" + orderId + "\"}");
    }

    /** The user's orders on the stub, newest first, as the order list gets them. */
    static JSONArray orders() {
        Request request = new Request.Builder().url("https://api.example/api/user/myOrdersList")
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{}")).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newestOrder() throws Exception {
        return orders().getJSONObject(0).getString("order_id");
    }

    /** One JVM runs all tests: forget the screens earlier tests left listening for pay results. */
    static void forgetListeners() throws Exception {
        Field instance = PayListenerUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets the clock run for the screens' delayed steps. */
    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
