package com.network.goodlookingpic.pay;

import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.VipActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Alipay's answers as the screens see them. The pay call is the tests' shadow: it answers the
 * status the test sets, as the Alipay app would after the user paid, cancelled or failed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlipayTest.ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
public class AlipayTest {

    @Implements(PayTask.class)
    public static class ShadowPayTask {
        static String status;
        static final List<String> orderInfos = new ArrayList<>();

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            orderInfos.add(orderInfo);
            return "resultStatus={" + status + "};memo={};result={}";
        }
    }

    @After
    public void forgetScreens() throws Exception {
        Steps.forgetListeners();
    }

    @Test
    public void eachAlipayStatusReachesTheVipScreen() throws Exception {
        MainActivity main = Steps.start();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.tvLogin);
        Steps.login(main, Steps.phone());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        Backend.waitFor("package", () -> ((TextView) vip.findViewById(R.id.tvTime)).getText().toString().startsWith("有效期"));
        Steps.click(vip, R.id.rlAli);
        String[][] cases = {{"6001", "取消"}, {"4000", "支付失败"}, {"8000", "支付失败"}, {"9000", "支付成功"}};
        for (String[] c : cases) {
            ShadowPayTask.status = c[0];
            ShadowToast.reset();
            Steps.click(vip, R.id.tvPay);
            Backend.waitFor("Alipay's answer " + c[0], () -> c[1].equals(ShadowToast.getTextOfLatestToast()));
            String orderInfo = ShadowPayTask.orderInfos.get(ShadowPayTask.orderInfos.size() - 1);
            assertTrue(orderInfo, orderInfo.contains("method=alipay.trade.app.pay")
                    && orderInfo.contains(Steps.orders().getJSONObject(0).getString("order_id")));
            assertEquals(!c[0].equals("9000"), !vip.isFinishing() && Steps.noDialog());
        }
        Steps.idleFor(2);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertTrue(vip.isFinishing());
    }
}
