/*
 * Drives the app's account flows under Robolectric against the stub backend, which the class
 * starts once before any test. Each test builds MainActivity through start(), often agrees to
 * consent through startAgreed, and then reads the outcome from SpUtil keys (token, loginId,
 * isTrueLogin, localNumber), from toasts and dialogs, and from the next started activity. Network
 * replies are awaited with Backend.waitFor, which idles the main looper until a condition holds.
 * smsLogin chains the mine tab, the login screen, the code read from the stub's log and the
 * submit. Package and contact values come from the stub through direct POSTs, so the expectations
 * follow whatever the stub serves.
 */
package com.network.goodlookingpic.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.WebViewActivity;
import com.network.goodlookingpic.application.MyApplication;
import com.network.goodlookingpic.fragment.MineFragment;
import com.network.goodlookingpic.utils.ItemClickUtils;
import com.network.goodlookingpic.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account tests from the app's start against the stub: first-start consent, guest login and token
 * expiry, SMS login, the mine tab, logout and deletion, policy pages, customer service.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Written into the secure settings before every test, so the first test can check that the app
     * copies exactly this value into SpUtil's androidId.
     */
    private static final String ANDROID_ID = "5f3a9c0d2b7e4a61";
    /** loginId: the start time in ms and six digits 0-8 (BaseActivity.initUser, MineFragment.initUser). */
    private static final String GUEST_ID = "\\d{13}[0-8]{6}";
    /**
     * Planted as the stored token so that the app meets an expiry. The tests later require a token
     * that is non-empty and different from this value, so any replacement the stub issues must
     * differ from it.
     */
    private static final String EXPIRED = "expired-token";

    @BeforeClass
    public static void backend() throws Exception {
        // Backend.start returns at once when something already listens on port 443, so several
        // test classes share one stub process.
        Backend.start();
    }

    @Before
    public void device() {
        // Runs before each test so that every test starts with the same device id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
    }

    private static SpUtil sp() {
        // Process-wide preference store; every state assertion reads it.
        return SpUtil.getInstance();
    }

    private static MainActivity start() {
        // setup() creates, starts, resumes and shows the activity, so its first requests are
        // queued on the main looper before this returns; nothing is answered until the looper is
        // idled.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** First start, agree, wait for the guest token. */
    private static MainActivity startAgreed() throws Exception {
        MainActivity main = start();
        // Relies on the consent dialog being the newest dialog, which holds only on a start that
        // shows it; tvGo is its agree button, as the first test confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        // An empty token means no guest login has answered yet; waiting here keeps later steps
        // from racing that reply.
        Backend.waitFor("guest token", () -> !sp().getString("token").isEmpty());
        return main;
    }

    private static View mine(MainActivity main, int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                // Searches only the MineFragment attached to this activity; if that tab is
                // missing, the test fails with a clear message instead of a lookup on the wrong
                // view tree.
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no mine tab");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Consumes one queued launch, so two calls in a row check two separate launches; the new
        // activity is built from the same intent, so the extras the app passed reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Mine tab → login screen → code → login. */
    private static void smsLogin(MainActivity main, String phone) throws Exception {
        // the fast-click guard's window is process-wide: an earlier step's tap is not this user's
        ReflectionHelpers.setStaticField(ItemClickUtils.class, "lastClickTime", 0L);
        mine(main, R.id.tvLogin).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.tvGetCode).performClick();
        // This toast is the only sign the code request succeeded; the stub writes the code to its
        // log, which the next line reads.
        Backend.waitFor("SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // smsCode returns the last code logged for this number, so a code left by an earlier login
        // with the same phone is superseded by the fresh one.
        type(login, R.id.etCode, Backend.smsCode(phone));
        login.findViewById(R.id.tvSubmit).performClick();
        // LoginActivity finishes itself only after the server accepts the code, so isFinishing
        // marks a completed login.
        Backend.waitFor("login", login::isFinishing);
    }

    @Test
    public void firstStartAsksOnceAgreeingStartsSdksStoresIdsAndLogsInAsGuest() throws Exception {
        // Clearing the static WeChat API first shows that nothing sets it before the user agrees,
        // and that agreeing does.
        MyApplication.setWxapi(null);
        MainActivity main = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertEquals("用户协议和隐私政策", text(consent.findViewById(R.id.tvTitle)));
        assertNull(MyApplication.getWxapi());
        consent.findViewById(R.id.tvGo).performClick();

        assertFalse(consent.isShowing());
        // The answer is kept in its own preference file, whose isFirstUse flag defaults to true;
        // false here shows the agreement was stored.
        assertFalse(main.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirstUse", true));
        assertNotNull(MyApplication.getWxapi());
        assertEquals(ANDROID_ID, sp().getString("androidId"));
        assertFalse(sp().getString("deviceId").isEmpty());
        // loginId is written as soon as the user agrees, before any reply; the token only arrives
        // once the guest login answers.
        assertTrue(sp().getString("loginId").matches(GUEST_ID));
        Backend.waitFor("guest token", () -> !sp().getString("token").isEmpty());
        assertFalse(sp().getBoolean("isTrueLogin"));

        // a later start: MyApplication starts the SDKs itself, no question; with device ids and
        // no loginId, BaseActivity makes a guest id and logs in
        MyApplication.setWxapi(null);
        // Calling onCreate again mimics a later process start with consent already stored.
        MyApplication.getInstance().onCreate();
        assertNotNull(MyApplication.getWxapi());
        // Clearing loginId and token while keeping the device ids makes the next start take the
        // guest-login path.
        sp().putString("loginId", "");
        sp().putString("token", "");
        start();
        // The newest dialog is still the first consent dialog, so this start showed none.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertTrue(sp().getString("loginId").matches(GUEST_ID));
        Backend.waitFor("guest token", () -> !sp().getString("token").isEmpty());

        // a guest login that fails is tried again on the next resume
        sp().putString("loginId", "");
        sp().putString("token", "");
        // With no latch, the guest login's host goes to a dead proxy and the request fails. The
        // finally block restores the selector so the later steps reach the stub again.
        ProxySelector original = Backend.divert("api.picapp.example", null);
        ActivityController<MainActivity> later;
        try {
            later = Robolectric.buildActivity(MainActivity.class).setup();
            // Starting writes a fresh loginId, so its return to empty marks a handled login
            // failure.
            Backend.waitFor("the failed guest login", () -> sp().getString("loginId").isEmpty());
        } finally {
            ProxySelector.setDefault(original);
        }
        // Pause and resume, with the network restored, trigger the retry, which must now yield a
        // token.
        later.pause().resume();
        Backend.waitFor("guest token", () -> !sp().getString("token").isEmpty());
    }

    @Test
    public void decliningClosesTheAppAndTheNextStartAsksAgain() {
        MainActivity main = start();
        // tvCancle is the decline button: the activity finishes and no device id is stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancle).performClick();
        assertTrue(main.isFinishing());
        assertEquals("", sp().getString("androidId"));
        start();
        // Because nothing was recorded, the next start shows the consent dialog again.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredTokenIsClearedThenGuestLoginWithDeviceIdsOrLoginScreenWithout() throws Exception {
        startAgreed();
        String loginId = sp().getString("loginId");
        // An expired token, together with the real-login flag and a phone number, checks that
        // expiry wipes the login state but keeps the loginId.
        sp().putString("token", EXPIRED);
        sp().putBoolean("isTrueLogin", true);
        sp().putString("localNumber", "13800000000");
        MainActivity main = start();
        // On expiry the app finishes and relaunches MainActivity, so isFinishing marks the
        // restart; next() below checks the relaunch.
        Backend.waitFor("restart", () -> main.isFinishing());
        assertTrue(ShadowToast.showedToast("token过期已过期,请重新登录"));
        assertFalse(sp().getBoolean("isTrueLogin"));
        assertEquals("", sp().getString("localNumber"));
        assertEquals(loginId, sp().getString("loginId"));
        // A new guest token replaces the expired one because the device ids are still stored.
        assertFalse(sp().getString("token").isEmpty());
        assertNotEquals(EXPIRED, sp().getString("token"));
        next(main, MainActivity.class);

        // With every device id blanked, the app cannot log in as a guest, so it clears the token
        // and opens LoginActivity instead.
        sp().putString("deviceId", "");
        sp().putString("mac", "");
        sp().putString("androidId", "");
        sp().putString("token", EXPIRED);
        MainActivity main2 = start();
        Backend.waitFor("token cleared", () -> sp().getString("token").isEmpty());
        next(main2, LoginActivity.class);
    }

    @Test
    public void smsLoginRefusesBadInputShowsServerErrorsAndKeepsTheStateAfterARestart() throws Exception {
        String phone = "13812345678";
        MainActivity main = startAgreed();
        mine(main, R.id.tvLogin).performClick();
        LoginActivity login = next(main, LoginActivity.class);

        // refused on the spot (the looper has not run: nothing was sent)
        type(login, R.id.etPhone, "1381234567");
        // Ten digits is one short of a phone number; the app refuses it with a toast before
        // sending, since the looper has not run.
        login.findViewById(R.id.tvGetCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPhone, phone);
        login.findViewById(R.id.tvSubmit).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // Settling for 500 ms and then re-reading the toast shows that no reply arrived to replace
        // the local refusal.
        Backend.settle(500);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.tvGetCode).performClick();
        Backend.waitFor("SMS code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        String code = Backend.smsCode(phone);
        // Picks a code certain to be wrong: 000000, unless that is the real code, in which case
        // 111111.
        type(login, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.tvSubmit).performClick();
        Backend.waitFor("server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the login screen open so the user can retry.
        assertFalse(login.isFinishing());

        type(login, R.id.etCode, code);
        login.findViewById(R.id.tvSubmit).performClick();
        Backend.waitFor("login", login::isFinishing);
        assertTrue(sp().getBoolean("isTrueLogin"));
        assertEquals(phone, sp().getString("localNumber"));
        // The expected nickname ends with the phone's last four digits: 13812345678 gives 用户5678.
        assertEquals("用户5678", sp().getString("nickName"));
        assertFalse(sp().getString("photo").isEmpty());

        MainActivity again = start();
        // A fresh MainActivity reads the stored state: the login row shows the phone number and
        // the logout row is visible.
        assertEquals(phone, text(mine(again, R.id.tvLogin)));
        assertEquals(View.VISIBLE, mine(again, R.id.rlOut).getVisibility());
    }

    @Test
    public void mineTabShowsGuestStateRemainingUsesAndGuardsFastClicks() throws Exception {
        startAgreed();
        MainActivity main = start();
        assertEquals("点击登录", text(mine(main, R.id.tvLogin)));
        assertEquals(View.GONE, mine(main, R.id.rlOut).getVisibility());
        // tvOpen's text depends on the package query's reply, so the test waits for it rather than
        // asserting it at once.
        Backend.waitFor("no package", () -> "立即开通".equals(text(mine(main, R.id.tvOpen))));

        // Buys the VIP package at the stub for this guest's token; the returned use count is what
        // the tab should show after a restart.
        int uses = buyVip(sp().getString("token"));
        MainActivity again = start();
        Backend.waitFor("remaining uses", () -> ("剩余次数：" + uses + "次").equals(text(mine(again, R.id.tvTime))));
        assertEquals("继续购买", text(mine(again, R.id.tvOpen)));

        ReflectionHelpers.setStaticField(ItemClickUtils.class, "lastClickTime", 0L); // the guard's window is process-wide: an earlier test's tap is not this one's
        mine(again, R.id.tvLogin).performClick();
        Thread.sleep(10); // a gap of 0 ms counts as a new click
        mine(again, R.id.tvLogin).performClick();
        // The second tap inside the guard window only shows a toast; exactly one LoginActivity
        // launch is queued and no second one.
        assertEquals("请勿频繁点击", ShadowToast.getTextOfLatestToast());
        next(again, LoginActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** The purchase itself is PayTest's: here the VIP package is ordered and paid at the stub. */
    private static int buyVip(String token) throws Exception {
        // Takes the first entry of the type 1 package list as the VIP package; its id and amount
        // go into the order, and its useNum is the expected count.
        JSONObject vip = new JSONObject(Backend.post("/api/guest/getPackageList", "{\"packType\":\"1\"}")).getJSONArray("data").getJSONObject(0);
        String order = new JSONObject(call("/api/pay/createOrder", token,
                new JSONObject().put("goodsId", vip.getString("id")).put("amt", vip.getInt("amt")).toString()))
                .getJSONObject("data").getString("orderId");
        // Posting the order id to the notify endpoint plays the payment callback, so the order is
        // marked paid with no payment made in the app.
        Backend.post("/api/pay/notify", new JSONObject().put("orderId", order).toString());
        return vip.getInt("useNum");
    }

    private static String call(String path, String token, String json) throws Exception {
        // Like Backend.post, but with a Bearer token for endpoints tied to a user; a new client
        // with a 30 s read timeout is built for each call.
        Request request = new Request.Builder().url("https://api.example" + path)
                .addHeader("Authorization", "Bearer " + token)
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)).build();
        try (Response response = new OkHttpClient().newBuilder().readTimeout(30, TimeUnit.SECONDS).build().newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void logoutAndDeletionTurnTheUserBackIntoAGuest() throws Exception {
        MainActivity main = startAgreed();
        String loginId = sp().getString("loginId");
        smsLogin(main, "13900001111");
        // A new MainActivity is needed for the mine tab to show the logged-in rows.
        MainActivity in = start();
        mine(in, R.id.rlOut).performClick();
        assertEquals("是否确认退出登录？", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)));
        // rlOut asks for confirmation, and tvGo confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        Backend.waitFor("restart", in::isFinishing);
        assertFalse(sp().getBoolean("isTrueLogin"));
        assertEquals("", sp().getString("localNumber"));
        // Logout falls back to a guest session under the same loginId, and a token is still
        // present.
        assertFalse(sp().getString("token").isEmpty());
        assertEquals(loginId, sp().getString("loginId"));
        assertEquals("点击登录", text(mine(next(in, MainActivity.class), R.id.tvLogin)));

        // Logs in again so that there is a real account to delete; its token is kept to prove that
        // deletion replaces it.
        smsLogin(start(), "13900001111");
        String deleted = sp().getString("token");
        MainActivity in2 = start();
        // rlOut2 is the deletion row, confirmed through the same dialog button.
        mine(in2, R.id.rlOut2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGo).performClick();
        Backend.waitFor("restart", in2::isFinishing);
        assertTrue(ShadowToast.showedToast("账号已注销"));
        assertFalse(sp().getBoolean("isTrueLogin"));
        // Unlike logout, deletion produces a new guest id and a new token.
        assertTrue(sp().getString("loginId").matches(GUEST_ID));
        assertNotEquals(loginId, sp().getString("loginId"));
        assertFalse(sp().getString("token").isEmpty());
        assertNotEquals(deleted, sp().getString("token"));
        next(in2, MainActivity.class);
    }

    @Test
    public void policyRowsOpenTheirPagesAndBackCloses() {
        MainActivity main = start();
        mine(main, R.id.rlYinSi).performClick();
        // Each policy row opens WebViewActivity with a title and a page; the page is checked
        // through the WebView shadow's last loaded URL.
        WebViewActivity web = next(main, WebViewActivity.class);
        assertEquals("隐私政策", text(web.findViewById(R.id.tvTitle)));
        assertEquals("http://static.app.example/meiyanzhengjianzhao/myzjz.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // ivBack finishes the page.
        web.findViewById(R.id.ivBack).performClick();
        assertTrue(web.isFinishing());

        mine(main, R.id.rlXieYi).performClick();
        web = next(main, WebViewActivity.class);
        assertEquals("用户协议", text(web.findViewById(R.id.tvTitle)));
        assertEquals("http://static.app.example/meiyanzhengjianzhao/myzjz_yhxy.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void customerServiceShowsTheLoadedContactsAndCopiesThem() throws Exception {
        String qq = null;
        String wx = null;
        // Reads the stub's parameters directly so that the expectations match whatever it serves;
        // the test needs both contact keys present, or finalQq stays null and the wait below
        // throws.
        JSONArray params = new JSONObject(Backend.post("/api/guest/getAllParam", "")).getJSONArray("data");
        for (int i = 0; i < params.length(); i++) {
            JSONObject p = params.getJSONObject(i);
            if (p.getString("paramKey").equals("CustomerServiceQq")) {
                qq = p.getString("paramValue");
            } else if (p.getString("paramKey").equals("CustomerServiceWeixin")) {
                wx = p.getString("paramValue");
            }
        }
        // The lambda needs an effectively final copy of qq.
        String finalQq = qq;
        MainActivity main = start();
        // The app stores each loaded parameter in SpUtil under its own key; waiting on the QQ
        // value ensures the dialog has the values to show.
        Backend.waitFor("parameters", () -> finalQq.equals(sp().getString("CustomerServiceQq")));
        mine(main, R.id.rlKeFu).performClick();
        Dialog kf = ShadowDialog.getLatestDialog();
        assertEquals("客服QQ：" + qq, text(kf.findViewById(R.id.tvQq)));
        assertEquals("客服微信：" + wx, text(kf.findViewById(R.id.tvWx)));
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each copy button puts the bare value, without its label, on the clipboard.
        kf.findViewById(R.id.icCopyQQ).performClick();
        assertEquals(qq, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        kf.findViewById(R.id.icCopyWx).performClick();
        assertEquals(wx, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
