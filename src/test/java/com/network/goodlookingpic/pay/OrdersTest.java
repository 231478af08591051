package com.network.goodlookingpic.pay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ChangeSizeActivity;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.MoreBeautySaveToPhoneActivity;
import com.network.goodlookingpic.activity.OrderDetailActivity;
import com.network.goodlookingpic.activity.OrderListActivity;
import com.network.goodlookingpic.activity.VipActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: the list, the detail in each state, paying a pending order, saving the photos, resizing. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    @After
    public void forgetScreens() throws Exception {
        Steps.forgetListeners();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The order list's row at the position, scrolled to (rows are recycled: use it before the next). */
    private static View row(OrderListActivity list, int count, int position) throws Exception {
        RecyclerView rv = list.findViewById(R.id.rvOrder);
        Backend.waitFor("orders", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.scrollToPosition(position);
        Backend.settle(300);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static OrderListActivity orderList(MainActivity main) throws Exception {
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.rlOrder);
        return (OrderListActivity) Steps.next(main);
    }

    /** Pays the newest order as the tests may: the provider's callback, then WeChat's answer. */
    private static void payNewest() throws Exception {
        Steps.providerPaid(Steps.orders().getJSONObject(0).getString("order_id"));
        Steps.wechatAnswers(0);
    }

    /** Checkout with every add-on, paid through WeChat; returns the order detail checkout opens. */
    private static OrderDetailActivity paidPhotoOrder(MainActivity main) throws Exception {
        Activity toPay = Steps.checkout(main);
        Steps.click(toPay, R.id.ivChoose);
        RecyclerView packages = toPay.findViewById(R.id.rvPackage);
        Backend.settle(300);
        packages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rlMain).performClick();
        Steps.click(toPay, R.id.tvOut2);
        Dialog pay = Steps.dialogWith(R.id.rlWx);
        pay.findViewById(R.id.rlWx).performClick();
        Steps.record();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 1);
        payNewest();
        Steps.idleFor(3);
        OrderDetailActivity detail = (OrderDetailActivity) Steps.next(toPay);
        Backend.waitFor("paid", () -> text(detail.getWindow().getDecorView(), R.id.tvDesc).equals("已支付"));
        return detail;
    }

    @Test
    public void orderListNeedsATokenShowsEachOrderAndOpensItsDetail() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.rlOrder);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Steps.consent(main);
        Steps.click(main, R.id.tvLogin);
        Steps.login(main, Steps.phone());
        OrderListActivity empty = orderList(main);
        Backend.waitFor("empty hint", () -> shown(empty.getWindow().getDecorView(), R.id.tvNo));
        assertFalse(shown(empty.getWindow().getDecorView(), R.id.tv1));

        // one paid photo order, then more pending ones than the screen holds
        paidPhotoOrder(main);
        Activity toPay = Steps.checkout(main);
        for (int i = 0; i < 7; i++) {
            Steps.click(toPay, R.id.tvOut2);
            Steps.dialogWith(R.id.rlWx).dismiss();
        }
        JSONArray orders = Steps.orders();
        OrderListActivity list = orderList(main);
        for (int i = 0; i < 8; i++) {
            View row = row(list, 8, i);
            boolean paid = i == 7;
            assertEquals("订单编号：" + orders.getJSONObject(i).getString("order_id"), text(row, R.id.tvId));
            assertEquals("下单时间：" + orders.getJSONObject(i).getString("create_time"), text(row, R.id.tvTime));
            assertEquals(orders.getJSONObject(i).getString("name"), text(row, R.id.tvName));
            assertEquals(paid ? "¥19.9" : "¥9.9", text(row, R.id.tvPrice));
            assertEquals(paid ? "已支付" : "待支付", text(row, R.id.tvType));
            assertEquals(paid ? "保存到手机" : "立即支付", text(row, R.id.tvFuc));
            assertTrue(shown(row, R.id.tvFuc));
            assertNotNull(((ImageView) row.findViewById(R.id.iv1)).getDrawable());
            ImageView watermark = row.findViewById(R.id.ivShuiYin);
            if (paid) {
                assertNull("a paid order shows no watermark", watermark.getDrawable());
            } else {
                Backend.waitFor("watermark", () -> watermark.getDrawable() != null);
            }
        }
        assertTrue(shown(list.getWindow().getDecorView(), R.id.tv1));
        row(list, 8, 7).findViewById(R.id.rlMain).performClick();
        OrderDetailActivity detail = (OrderDetailActivity) Steps.next(list);
        View root = detail.getWindow().getDecorView();
        Backend.waitFor("detail", () -> text(root, R.id.tvDesc).equals("已支付"));
        assertEquals(2, detail.getIntent().getIntExtra("orderType", 0));
        assertFalse(shown(root, R.id.tv1));
        assertFalse(shown(root, R.id.tvFinish));
    }

    @Test
    public void pendingOrderDetailCopiesItsIdPaysAndReopensPaid() throws Exception {
        MainActivity main = Steps.start();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.tvLogin);
        Steps.login(main, Steps.phone());
        Activity toPay = Steps.checkout(main);
        Steps.click(toPay, R.id.ivChoose);
        Steps.click(toPay, R.id.tvOut2);
        Steps.dialogWith(R.id.rlWx).dismiss();
        String orderId = Steps.orders().getJSONObject(0).getString("order_id");
        OrderListActivity list = orderList(main);
        row(list, 1, 0).findViewById(R.id.rlMain).performClick();
        OrderDetailActivity detail = (OrderDetailActivity) Steps.next(list);
        View root = detail.getWindow().getDecorView();
        Backend.waitFor("detail", () -> text(root, R.id.tvDesc).equals("待支付"));
        assertEquals("去支付", text(root, R.id.tvSave));
        assertEquals("订单编号：" + orderId, text(root, R.id.tvId));
        assertTrue(text(root, R.id.tvName).startsWith("商品名称：电子证件照"));
        assertTrue(text(root, R.id.tvSize).startsWith("规格尺寸："));
        assertTrue(text(root, R.id.tvTime).startsWith("下单时间："));
        assertEquals("¥9.9", text(root, R.id.tvPrice));
        assertEquals("全部底色¥5", text(root, R.id.tvAdd));
        assertEquals("¥14.9", text(root, R.id.tvAllPrice));
        assertTrue(shown(root, R.id.llPhoto));
        Backend.waitFor("watermark", () -> ((ImageView) root.findViewById(R.id.ivShuiYin)).getDrawable() != null);

        Steps.click(detail, R.id.tvCopy);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Alipay from the pending order: no Alipay here, unpaid
        Steps.click(detail, R.id.tvSave);
        Dialog pay = Steps.dialogWith(R.id.rlAli);
        assertEquals("14.9元", text(pay.getWindow().getDecorView(), R.id.tvPrice));
        pay.findViewById(R.id.rlAli).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());

        // WeChat, paid: the order reopens paid; it came from the list, it is not a list's order now
        Steps.click(detail, R.id.tvSave);
        pay = Steps.dialogWith(R.id.rlWx);
        pay.findViewById(R.id.rlWx).performClick();
        Steps.record();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 1);
        payNewest();
        assertTrue(detail.isFinishing());
        OrderDetailActivity paid = (OrderDetailActivity) Steps.next(detail);
        View paidRoot = paid.getWindow().getDecorView();
        Backend.waitFor("paid", () -> text(paidRoot, R.id.tvDesc).equals("已支付"));
        assertEquals("保存到手机", text(paidRoot, R.id.tvSave));
        assertNull(((ImageView) paidRoot.findViewById(R.id.ivShuiYin)).getDrawable());
        assertTrue(shown(paidRoot, R.id.tvFinish));
        Steps.click(paid, R.id.tvFinish);
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStateShowsItsActionAndVipOrdersHaveNoPhotos() throws Exception {
        MainActivity main = Steps.start();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.tvLogin);
        Steps.login(main, Steps.phone());
        ActivityController<VipActivity> vip = Robolectric.buildActivity(VipActivity.class).setup();
        Backend.waitFor("package", () -> text(vip.get().getWindow().getDecorView(), R.id.tvTime).startsWith("有效期"));
        Steps.record();
        Steps.click(vip.get(), R.id.tvPay);
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 1);
        Steps.providerPaid(Steps.orders().getJSONObject(0).getString("order_id"));
        Steps.click(vip.get(), R.id.tvPay);
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 2);
        try {
            Backend.post("/stub/setting", "{\"orderExpireMinutes\":0}");
            Steps.orders();
        } finally {
            Backend.post("/stub/setting", "{\"orderExpireMinutes\":30}");
        }
        Steps.click(vip.get(), R.id.tvPay);
        Backend.waitFor("PayReq", () -> Steps.sent.size() == 3);

        OrderListActivity list = orderList(main);
        String[] states = {"待支付", "已过期", "已支付"};
        boolean[] action = {true, false, false};
        for (int i = 2; i >= 0; i--) {
            View row = row(list, 3, i);
            assertEquals(states[i], text(row, R.id.tvType));
            assertEquals(action[i], shown(row, R.id.tvFuc));
            row.findViewById(R.id.rlMain).performClick();
            OrderDetailActivity detail = (OrderDetailActivity) Steps.next(list);
            View root = detail.getWindow().getDecorView();
            String state = states[i];
            Backend.waitFor(state, () -> text(root, R.id.tvDesc).equals(state));
            assertFalse(shown(root, R.id.llPhoto));
            assertEquals(action[i], shown(root, R.id.tvSave));
            if (i == 0) {
                // the pending VIP order paid from its detail reopens as the list's VIP order
                Steps.click(detail, R.id.tvSave);
                Dialog pay = Steps.dialogWith(R.id.rlWx);
                pay.findViewById(R.id.rlWx).performClick();
                pay.findViewById(R.id.tvPay).performClick();
                Backend.waitFor("PayReq", () -> Steps.sent.size() == 4);
                payNewest();
                OrderDetailActivity paid = (OrderDetailActivity) Steps.next(detail);
                View paidRoot = paid.getWindow().getDecorView();
                Backend.waitFor("paid", () -> text(paidRoot, R.id.tvDesc).equals("已支付"));
                assertFalse(shown(paidRoot, R.id.tvSave));
                assertFalse(shown(paidRoot, R.id.llPhoto));
                assertFalse(shown(paidRoot, R.id.tvFinish));
            }
        }
    }

    @Test
    public void paidPhotoOrderSavesEachSetOfPhotosAfterLoginAndPermission() throws Exception {
        MainActivity main = Steps.start();
        OrderDetailActivity detail = paidPhotoOrder(main);
        Steps.click(detail, R.id.tvSave);
        MoreBeautySaveToPhoneActivity save = (MoreBeautySaveToPhoneActivity) Steps.next(detail);
        TabLayout tabs = save.findViewById(R.id.tabLayout);
        Backend.waitFor("tabs", () -> tabs.getTabCount() == 4);
        String[] names = {"标准照", "高清照", "排版照", "优惠套餐"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = save.findViewById(R.id.viewPager);
        View sd = currentPage(save, pager);
        ViewPager photos = sd.findViewById(R.id.vpShow);
        int count = photos.getAdapter().getCount();
        assertTrue(count > 1);
        sd.findViewById(R.id.ivNext).performClick();
        assertEquals(1, photos.getCurrentItem());

        // a guest: login first, once; then the storage permission, refused, then given
        sd.findViewById(R.id.tvSave).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        sd.findViewById(R.id.tvSave).performClick();
        answerPermission(save, PackageManager.PERMISSION_DENIED);
        assertEquals("保存失败请联系客服", ShadowToast.getTextOfLatestToast());
        shadowOf(Steps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int round = 1; round <= 2; round++) {
            ShadowToast.reset();
            sd.findViewById(R.id.tvSave).performClick();
            Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(round * count, saved());
        }

        tabs.getTabAt(3).select();
        Backend.settle(500);
        View discount = currentPage(save, pager);
        RecyclerView pics = discount.findViewById(R.id.rvPic);
        assertEquals(2, pics.getAdapter().getItemCount());
        ShadowToast.reset();
        discount.findViewById(R.id.tvSave).performClick();
        Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2 * count + 2, saved());
    }

    @Test
    public void resizeRefusesBadSizesAndMakesAndSavesTheNewOne() throws Exception {
        MainActivity main = Steps.start();
        OrderDetailActivity detail = paidPhotoOrder(main);
        Steps.click(detail, R.id.tvSave);
        MoreBeautySaveToPhoneActivity save = (MoreBeautySaveToPhoneActivity) Steps.next(detail);
        TabLayout tabs = save.findViewById(R.id.tabLayout);
        Backend.waitFor("tabs", () -> tabs.getTabCount() == 4);
        View sd = currentPage(save, save.findViewById(R.id.viewPager));
        sd.findViewById(R.id.tvChange).performClick();
        ChangeSizeActivity resize = (ChangeSizeActivity) Steps.next(save);
        assertTrue(resize.getIntent().getStringExtra("imageUrl").startsWith("https://photo-bucket.example/"));
        View root = resize.getWindow().getDecorView();
        EditText width = resize.findViewById(R.id.etWitdh);
        EditText high = resize.findViewById(R.id.etHigh);
        String[][] bad = {{"", "400", "请输入照片宽、高"}, {"300", "", "请输入照片宽、高"},
                {"99", "400", "照片宽、高范围：100-1000PX"}, {"300", "1001", "照片宽、高范围：100-1000PX"}};
        for (String[] b : bad) {
            width.setText(b[0]);
            high.setText(b[1]);
            Steps.click(resize, R.id.tvChange);
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
            assertFalse("nothing sent", shown(root, R.id.rlLoading));
        }
        assertFalse(shown(root, R.id.tvSave));
        width.setText("300");
        high.setText("400");
        Steps.click(resize, R.id.tvChange);
        Backend.waitFor("resized", () -> shown(root, R.id.tvSave));
        assertEquals("300x400px", text(root, R.id.tvSize));
        shadowOf(Steps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Steps.click(resize, R.id.tvSave);
        Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, saved());
    }

    /** The page the pager shows, i.e. its fragment's view. */
    private static View currentPage(FragmentActivity activity, ViewPager pager) throws Exception {
        Backend.settle(300);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        assertNotNull(page.getView());
        return page.getView();
    }

    /** The user answers the system's permission request. */
    private static void answerPermission(Activity activity, int result) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Backend.settle(200);
    }

    /** Photos saved to the gallery so far. */
    private static int saved() {
        int n = 0;
        for (Object insert : shadowOf(Steps.app().getContentResolver()).getInsertStatements()) {
            if (((org.robolectric.shadows.ShadowContentResolver.InsertStatement) insert).getUri().toString()
                    .startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                n++;
            }
        }
        return n;
    }
}
