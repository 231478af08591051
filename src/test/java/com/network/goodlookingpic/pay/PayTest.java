/*
 * Robolectric tests of paying against a stub backend. The VIP screen shows its package, sends a
 * guest to login, builds a WeChat PayReq and handles WeChat's cancel, error and OK answers. Alipay
 * result codes each reach the VIP screen as a toast. A screen destroyed before a success hears
 * nothing of it. Checkout pays through the pay dialog and opens the order detail. In every success
 * case the provider is marked paid first, then the answer is delivered, then the app is given idle
 * time to show its dialog and toast and close.
 */
package com.network.goodlookingpic.pay;

import android.app.Activity;
import android.app.Dialog;

import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.OrderDetailActivity;
import com.network.goodlookingpic.activity.VipActivity;
import com.network.goodlookingpic.utils.PayListenerUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.network.goodlookingpic.pay.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pay and VIP: the VIP screen, the pay dialog, WeChat and Alipay there and back, the results on the screens. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * JUnit runs this after every test, pass or fail.
     */
    @After
    public void forgetScreens() throws Exception {
        Steps.forgetListeners();
    }

    @Test
    public void vipShowsThePackageLogsInFirstAndIsPaidThroughWeChat() throws Exception {
        MainActivity main = Steps.start();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.rlVip);
        // Builds the VIP screen from the intent MainActivity started, and keeps the controller to
        // pause and resume it later.
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        VipActivity vip = controller.get();
        Backend.waitFor("package", () -> text(vip, R.id.tvTime).equals("有效期：365天"));
        assertEquals("¥29.9", text(vip, R.id.tvPrice));
        assertEquals("使用期限：365天", text(vip, R.id.tvTime2));

        Steps.click(vip, R.id.tvPay);
        String phone = Steps.freshPhone();
        Steps.login(vip, phone);
        // Pausing and resuming after login lets the screen show the new user.
        controller.pause().resume();
        assertEquals(phone, text(vip, R.id.tvUser));

        // the real WeChat SDK, no WeChat here: the order stays unpaid, the screen stays
        Steps.click(vip, R.id.tvPay);
        Backend.waitFor("order", () -> Steps.orders().length() == 1);
        Backend.settle(1000);
        // Order state 1 is the unpaid state this test expects to remain.
        assertEquals(1, Steps.orders().getJSONObject(0).getInt("order_state"));
        assertFalse(vip.isFinishing());

        // sendBuy's answer, joined and split again by PayUtils into the PayReq
        Steps.record();
        Steps.click(vip, R.id.tvPay);
        // The count starts at Steps.record, so exactly one PayReq means this click's request.
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 1);
        PayReq req = (PayReq) Steps.sent.get(0);
        assertEquals("wx5f3c9a1d7b2e8c40", req.appId);
        assertEquals("1602345678", req.partnerId);
        // Each field is checked by its form: prepay id, 32 lowercase hex nonce, 10-digit
        // timestamp, 32 uppercase hex sign. The failure message is the value itself.
        assertTrue(req.prepayId, req.prepayId.matches("wx\\d+[0-9a-f]{20}"));
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.nonceStr, req.nonceStr.matches("[0-9a-f]{32}"));
        assertTrue(req.timeStamp, req.timeStamp.matches("\\d{10}"));
        assertTrue(req.sign, req.sign.matches("[0-9A-F]{32}"));

        // cancel, then error: the entry screen closes, nothing else changes
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_COMM}) {
            // wechatAnswers returns WeChat's entry screen, which closes on every answer. After a
            // cancel or an error, the VIP screen stays open and no dialog shows.
            assertTrue(Steps.wechatAnswers(errCode).isFinishing());
            Backend.settle(300);
            assertFalse(vip.isFinishing());
            assertTrue(Steps.noDialog());
        }
        // paid: thanks, closes; the package's expiry shows next time
        Steps.providerPaid(Steps.newestOrder());
        assertTrue(Steps.wechatAnswers(BaseResp.ErrCode.ERR_OK).isFinishing());
        // A dialog shows at once. The toast and the closing of the VIP screen only come after two
        // seconds of idle time.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Steps.idleFor(2);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
        VipActivity again = Robolectric.buildActivity(VipActivity.class).setup().get();
        // A fresh VIP screen now shows an expiry date in place of the package's validity.
        Backend.waitFor("expiry", () -> text(again, R.id.tvTime).startsWith("到期时间："));
    }

    @Test
    public void alipayAnswersUnpaidHereAndEachStatusReachesTheVipScreen() throws Exception {
        Steps.startLoggedIn();
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        Backend.waitFor("package", () -> text(vip, R.id.tvTime).startsWith("有效期"));
        Steps.click(vip, R.id.rlAli);
        Steps.click(vip, R.id.tvPay);
        // the real SDK, no Alipay app: unpaid
        Backend.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, Steps.orders().getJSONObject(0).getInt("order_state"));
        // Each code is paired with the toast it should bring.
        String[][] cases = {{"6001", "取消"}, {"4000", "支付失败"}, {"9000", "支付成功"}};
        for (String[] c : cases) {
            Steps.alipayAnswers(c[0]);
            Backend.settle(100);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            // For each code except 9000, the VIP screen stays open and no dialog shows. The code
            // is the failure message.
            assertEquals(c[0], !c[0].equals("9000"), !vip.isFinishing() && Steps.noDialog());
        }
        Steps.idleFor(2);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
    }

    @Test
    public void aScreenClosedBeforeThePaymentEndsHearsNothing() throws Exception {
        Backend.start();
        // The screen is fully destroyed before the success is signalled, so any listener it
        // registered has had its whole lifecycle.
        Robolectric.buildActivity(VipActivity.class).setup().pause().stop().destroy();
        PayListenerUtils.getInstance(Steps.app()).addSuccess();
        Steps.idleFor(3);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkoutPaysWithTheChosenChannelAndOpensTheOrderAfterItsOwnSuccess() throws Exception {
        // The order is created from checkout through the pay dialog, with the WeChat channel
        // chosen before paying.
        Activity toPay = Steps.checkout(Steps.start());
        Steps.click(toPay, R.id.tvOut2);
        Dialog pay = Steps.dialogWith(R.id.rlWx);
        assertEquals("9.9元", Steps.text(pay.getWindow().getDecorView(), R.id.tvPrice));
        pay.findViewById(R.id.rlWx).performClick();
        Steps.record();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 1);
        String orderId = Steps.newestOrder();
        Steps.providerPaid(orderId);
        Steps.wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // Idle time for the success handling to close checkout and start the detail.
        Steps.idleFor(3);
        assertTrue(toPay.isFinishing());
        Activity detail = Steps.next(toPay);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        Backend.waitFor("paid order", () -> text(detail, R.id.tvDesc).equals("已支付"));
        // The detail opened is for the order this payment paid.
        assertEquals("订单编号：" + orderId, text(detail, R.id.tvId));
    }
}
