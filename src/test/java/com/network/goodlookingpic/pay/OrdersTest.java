/*
 * End-to-end Robolectric tests of orders against a stub backend: creating orders through checkout
 * or the VIP screen, paying them with simulated WeChat and Alipay answers, the order list with
 * recycled rows, the detail screen in its pending, expired and paid states, saving photos to the
 * gallery and resizing a photo. Orders are paid in a fixed order of steps: the request goes out,
 * the stub provider marks the newest order paid, and only then does WeChat's answer reach the app.
 * The helpers chain screens through Steps.next: the Mine tab leads to the list, and a row leads to
 * its detail. Saved photos are counted from the gallery inserts the content resolver records.
 * Changed stub settings are put back in a finally block.
 */
package com.network.goodlookingpic.pay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.network.goodlookingpic.Backend;
import com.network.goodlookingpic.R;
import com.network.goodlookingpic.activity.ChangeSizeActivity;
import com.network.goodlookingpic.activity.LoginActivity;
import com.network.goodlookingpic.activity.MainActivity;
import com.network.goodlookingpic.activity.OrderDetailActivity;
import com.network.goodlookingpic.activity.OrderListActivity;
import com.network.goodlookingpic.activity.VipActivity;
import com.network.goodlookingpic.utils.ItemClickUtils;
import com.network.goodlookingpic.utils.SpUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ProxySelector;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.network.goodlookingpic.pay.Steps.shown;
import static com.network.goodlookingpic.pay.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders: the list, the detail in each state, paying a pending order, saving a paid order's photos, resizing. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void forgetScreens() throws Exception {
        Steps.forgetListeners();
    }

    /**
     * Requires a logged-in user: with no token, the same clicks start LoginActivity instead (see
     * the first test).
     */
    private static OrderListActivity orderList(MainActivity main) throws Exception {
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.rlOrder);
        return (OrderListActivity) Steps.next(main);
    }

    /** The list's row at the position, scrolled to; rows are recycled, so use it before the next. */
    private static View row(OrderListActivity list, int count, int position) throws Exception {
        // The count must match exactly, so a list that is still loading or holds stale data keeps
        // the wait going.
        RecyclerView rv = list.findViewById(R.id.rvOrder);
        Backend.waitFor("orders", () -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == count);
        rv.scrollToPosition(position);
        // Gives the scroll time to lay out and bind the row; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, and the next line would then throw.
        Backend.settle(300);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The detail is whatever activity the list started next after the click on the row's rlMain.
     */
    private static OrderDetailActivity openRow(OrderListActivity list, int count, int position) throws Exception {
        row(list, count, position).findViewById(R.id.rlMain).performClick();
        return (OrderDetailActivity) Steps.next(list);
    }

    /** The stub lets pending orders expire at once while the user's orders are read. */
    private static void expirePendingOrders() throws Exception {
        // The expiry applies to orders that are pending when they are read here. Orders created
        // after the finally block get the 30-minute expiry again, even if the read throws.
        try {
            Backend.post("/stub/setting", "{\"orderExpireMinutes\":0}");
            Steps.orders();
        } finally {
            Backend.post("/stub/setting", "{\"orderExpireMinutes\":30}");
        }
    }

    /** Pays in the pay dialog with WeChat, as the tests may: the provider's callback, WeChat's answer. */
    private static void payWithWeChat(int requests) throws Exception {
        // requests is the running total of PayReqs since Steps.record, not the number this call
        // adds: after three VIP payments, the next one passes 4. The provider is marked paid
        // before WeChat's OK answer, so the order already reads as paid when the app reacts to the
        // answer.
        Dialog pay = Steps.dialogWith(R.id.rlWx);
        pay.findViewById(R.id.rlWx).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("PayReq", () -> Steps.sent.size() == requests);
        Steps.providerPaid(Steps.newestOrder());
        Steps.wechatAnswers(BaseResp.ErrCode.ERR_OK);
    }

    /** Checkout with the all-colours and first discount add-ons, paid; the order detail checkout opens. */
    private static OrderDetailActivity paidPhotoOrder(MainActivity main) throws Exception {
        // Both add-ons raise the price: in the list this order shows ¥19.9, while the plain orders
        // show ¥9.9.
        Activity toPay = Steps.checkout(main);
        Steps.click(toPay, R.id.ivChoose);
        Backend.settle(300);
        ((RecyclerView) toPay.findViewById(R.id.rvPackage)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Steps.click(toPay, R.id.tvOut2);
        // Starts the PayReq count for payWithWeChat(1).
        Steps.record();
        payWithWeChat(1);
        // Gives the app time after WeChat's answer to close checkout and open the detail.
        Steps.idleFor(3);
        OrderDetailActivity detail = (OrderDetailActivity) Steps.next(toPay);
        Backend.waitFor("paid", () -> text(detail, R.id.tvDesc).equals("已支付"));
        return detail;
    }

    @Test
    public void orderListNeedsATokenShowsEachOrderAndOpensItsDetail() throws Exception {
        // This test starts the backend itself, with no user logged in.
        Backend.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Steps.click(main, R.id.rbMine);
        Steps.click(main, R.id.rlOrder);
        // With no token, the order entry leads to login and not to the list.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Steps.consent(main);
        ReflectionHelpers.setStaticField(ItemClickUtils.class, "lastClickTime", 0L); // the fast-click guard's window is process-wide
        Steps.click(main, R.id.tvLogin);
        Steps.login(main, Steps.freshPhone());
        // A new phone number has no orders, so the empty hint shows and tv1 stays hidden.
        OrderListActivity empty = orderList(main);
        Backend.waitFor("empty hint", () -> shown(empty.getWindow().getDecorView(), R.id.tvNo));
        assertFalse(shown(empty.getWindow().getDecorView(), R.id.tv1));

        // one paid photo order, four expired and four pending ones: more than the screen holds
        paidPhotoOrder(main);
        Activity toPay = Steps.checkout(main);
        // Each pass creates an order and dismisses the pay dialog, so the order stays unpaid. At i
        // = 4 the four orders made so far expire while they are read; the last four stay pending.
        // Newest first, the list then holds positions 0–3 pending, 4–7 expired and 8 paid.
        for (int i = 0; i < 8; i++) {
            if (i == 4) {
                expirePendingOrders();
            }
            Steps.click(toPay, R.id.tvOut2);
            Steps.dialogWith(R.id.rlWx).dismiss();
        }
        // The orders are read before the list opens, and the checks below use index i for both, so
        // the list must show the orders in the order the stub returns them.
        JSONArray orders = Steps.orders();
        OrderListActivity list = orderList(main);
        // down the list and back up: each row shows its own order, whatever the recycled row showed
        for (int step = 0; step < 18; step++) {
            // Steps 0–8 visit rows 0–8 and steps 9–17 come back up: step 9 → row 8, step 17 → row
            // 0. Rows on the way back are rebound from recycled views.
            int i = step < 9 ? step : 17 - step;
            View row = row(list, 9, i);
            String state = i < 4 ? "待支付" : i < 8 ? "已过期" : "已支付";
            assertEquals("订单编号：" + orders.getJSONObject(i).getString("order_id"), text(row, R.id.tvId));
            assertEquals("下单时间：" + orders.getJSONObject(i).getString("create_time"), text(row, R.id.tvTime));
            assertEquals(orders.getJSONObject(i).getString("name"), text(row, R.id.tvName));
            assertEquals(i == 8 ? "¥19.9" : "¥9.9", text(row, R.id.tvPrice));
            assertEquals(state, text(row, R.id.tvType));
            // The action button is hidden only on expired rows. The state text is the failure
            // message.
            assertEquals(state, !state.equals("已过期"), shown(row, R.id.tvFuc));
            // Only the paid row offers saving; expired rows still hold the pay text, though it is
            // hidden.
            assertEquals(i == 8 ? "保存到手机" : "立即支付", text(row, R.id.tvFuc));
            assertNotNull(((ImageView) row.findViewById(R.id.iv1)).getDrawable());
            ImageView watermark = row.findViewById(R.id.ivShuiYin);
            if (i == 8) {
                assertNull("a paid order shows no watermark", watermark.getDrawable());
            } else {
                // Unpaid orders load their watermark image, so the check waits for it instead of
                // reading it at once.
                Backend.waitFor("watermark", () -> watermark.getDrawable() != null);
            }
        }
        // With nine orders, tv1 shows, unlike on the empty list.
        assertTrue(shown(list.getWindow().getDecorView(), R.id.tv1));
        OrderDetailActivity detail = openRow(list, 9, 8);
        Backend.waitFor("detail", () -> text(detail, R.id.tvDesc).equals("已支付"));
        // A detail opened from the list carries orderType 2 in its intent.
        assertEquals(2, detail.getIntent().getIntExtra("orderType", 0));
        assertFalse(shown(detail.getWindow().getDecorView(), R.id.tv1));
        assertFalse(shown(detail.getWindow().getDecorView(), R.id.tvFinish));
    }

    @Test
    public void pendingOrderDetailCopiesItsIdPaysAndReopensPaid() throws Exception {
        MainActivity main = Steps.startLoggedIn();
        Activity toPay = Steps.checkout(main);
        // This add-on adds ¥5: the ¥9.9 base becomes the ¥14.9 total checked below and shown in
        // the pay dialog.
        Steps.click(toPay, R.id.ivChoose);
        Steps.click(toPay, R.id.tvOut2);
        // Dismissing the dialog leaves the order pending, so it is the list's only row.
        Steps.dialogWith(R.id.rlWx).dismiss();
        String orderId = Steps.newestOrder();
        OrderListActivity list = orderList(main);
        OrderDetailActivity detail = openRow(list, 1, 0);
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

        // Copying puts the bare order id on the clipboard, without the label the tvId text
        // carries.
        Steps.click(detail, R.id.tvCopy);
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals(orderId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        // Alipay: none here, unpaid
        Steps.click(detail, R.id.tvSave);
        Dialog pay = Steps.dialogWith(R.id.rlAli);
        // The pay dialog charges the order's full total, add-on included.
        assertEquals("14.9元", text(pay.getWindow().getDecorView(), R.id.tvPrice));
        pay.findViewById(R.id.rlAli).performClick();
        pay.findViewById(R.id.tvPay).performClick();
        Backend.waitFor("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed payment leaves the detail open.
        assertFalse(detail.isFinishing());

        // WeChat, paid: the order reopens paid, no longer as the list's
        Steps.click(detail, R.id.tvSave);
        // Restarts the PayReq count, so this payment expects exactly one request.
        Steps.record();
        payWithWeChat(1);
        // After a successful payment the detail closes itself and starts a fresh detail for the
        // same order, which now reads as paid.
        assertTrue(detail.isFinishing());
        OrderDetailActivity paid = (OrderDetailActivity) Steps.next(detail);
        View paidRoot = paid.getWindow().getDecorView();
        Backend.waitFor("paid", () -> text(paidRoot, R.id.tvDesc).equals("已支付"));
        assertEquals("保存到手机", text(paidRoot, R.id.tvSave));
        assertNull(((ImageView) paidRoot.findViewById(R.id.ivShuiYin)).getDrawable());
        Steps.click(paid, R.id.tvFinish);
        // tvFinish leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(paid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStateShowsItsActionAndVipOrdersHaveNoPhotos() throws Exception {
        MainActivity main = Steps.startLoggedIn();
        // Each tvPay click sends a WeChat request and gets no answer, so every order stays pending
        // until the stub changes it.
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        Backend.waitFor("package", () -> text(vip, R.id.tvTime).startsWith("有效期"));
        Steps.record();
        for (int i = 1; i <= 3; i++) {
            Steps.click(vip, R.id.tvPay);
            // Copied into a final local so the lambda can read the loop's value.
            int n = i;
            Backend.waitFor("PayReq", () -> Steps.sent.size() == n);
            // The first order is paid at the provider. The second is then expired while pending.
            // The third, made after the expiry was reset, stays pending. Newest first, that gives
            // positions 0 pending, 1 expired, 2 paid, matching states.
            if (i == 1) {
                Steps.providerPaid(Steps.newestOrder());
            } else if (i == 2) {
                expirePendingOrders();
            }
        }
        OrderListActivity list = orderList(main);
        String[] states = {"待支付", "已过期", "已支付"};
        for (int i = 2; i >= 0; i--) {
            View row = row(list, 3, i);
            assertEquals(states[i], text(row, R.id.tvType));
            // Only the pending row shows an action.
            assertEquals(i == 0, shown(row, R.id.tvFuc));
            OrderDetailActivity detail = openRow(list, 3, i);
            String state = states[i];
            Backend.waitFor(state, () -> text(detail, R.id.tvDesc).equals(state));
            // VIP orders have no photo section in any state, and only the pending one offers to
            // pay.
            assertFalse(shown(detail.getWindow().getDecorView(), R.id.llPhoto));
            assertEquals(i == 0, shown(detail.getWindow().getDecorView(), R.id.tvSave));
        }
        // the pending VIP order paid from its detail reopens as the list's VIP order
        OrderDetailActivity detail = openRow(list, 3, 0);
        Backend.waitFor("pending", () -> text(detail, R.id.tvDesc).equals("待支付"));
        Steps.click(detail, R.id.tvSave);
        // Three PayReqs were already counted since Steps.record, so this one is the fourth.
        payWithWeChat(4);
        OrderDetailActivity paid = (OrderDetailActivity) Steps.next(detail);
        View root = paid.getWindow().getDecorView();
        Backend.waitFor("paid", () -> text(root, R.id.tvDesc).equals("已支付"));
        // A paid VIP detail shows no action, no photos and neither tv1 nor tvFinish.
        for (int id : new int[]{R.id.tvSave, R.id.llPhoto, R.id.tv1, R.id.tvFinish}) {
            assertFalse(shown(root, id));
        }
    }

    @Test
    public void paidPhotoOrderSavesEachSetAndResizesAPhoto() throws Exception {
        // Starts as a guest; the first save below leads to login.
        OrderDetailActivity detail = paidPhotoOrder(Steps.start());
        Steps.click(detail, R.id.tvSave);
        Activity save = Steps.next(detail);
        TabLayout tabs = save.findViewById(R.id.tabLayout);
        Backend.waitFor("tabs", () -> tabs.getTabCount() == 4);
        String[] names = {"标准照", "高清照", "排版照", "优惠套餐"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        ViewPager pager = save.findViewById(R.id.viewPager);
        // The first tab's page; its vpShow pager holds the standard set's photos.
        View sd = page(pager);
        ViewPager photos = sd.findViewById(R.id.vpShow);
        int count = photos.getAdapter().getCount();
        // At least two photos are needed so ivNext has a next photo to move to.
        assertTrue(count > 1);
        sd.findViewById(R.id.ivNext).performClick();
        assertEquals(1, photos.getCurrentItem());

        // a guest: login first, once; then the storage permission, refused, then given; each save saves the set
        sd.findViewById(R.id.tvSave).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // The second click goes on to ask for the storage permission, which is answered with a
        // denial for every permission requested.
        sd.findViewById(R.id.tvSave).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(save).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        save.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        Backend.settle(200);
        assertEquals("保存失败请联系客服", ShadowToast.getTextOfLatestToast());
        // With the permissions granted on the application, later saves no longer ask.
        shadowOf(Steps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        for (int round = 1; round <= 2; round++) {
            // Reset so the wait sees this round's toast and not the last one.
            ShadowToast.reset();
            sd.findViewById(R.id.tvSave).performClick();
            Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
            // Each save inserts the whole set: with count = 3, the totals are 3 after round 1 and
            // 6 after round 2.
            assertEquals(round * count, saved());
        }
        // resize the standard photo shown (the second): bad sizes send nothing
        sd.findViewById(R.id.tvChange).performClick();
        ChangeSizeActivity resize = (ChangeSizeActivity) Steps.next(save);
        // ivNext moved the set to index 1, so the resize screen must get the second URL of the
        // first page's list field.
        assertEquals(((java.util.List<?>) readField(pager.getAdapter().instantiateItem(pager, 0), "list")).get(1),
                resize.getIntent().getStringExtra("imageUrl"));
        View root = resize.getWindow().getDecorView();
        EditText width = resize.findViewById(R.id.etWitdh);
        EditText high = resize.findViewById(R.id.etHigh);
        // Each row gives a width, a height and the toast expected: an empty width, then a height
        // of 1001, above the allowed range.
        String[][] bad = {{"", "400", "请输入照片宽、高"}, {"300", "1001", "照片宽、高范围：100-1000PX"}};
        for (String[] b : bad) {
            width.setText(b[0]);
            high.setText(b[1]);
            Steps.click(resize, R.id.tvChange);
            assertEquals(b[2], ShadowToast.getTextOfLatestToast());
            // rlLoading staying hidden shows that no resize request went out.
            assertFalse("nothing sent", shown(root, R.id.rlLoading));
        }
        // tvSave stays hidden until a resize has succeeded.
        assertFalse(shown(root, R.id.tvSave));
        width.setText("300");
        high.setText("400");
        Steps.click(resize, R.id.tvChange);
        Backend.waitFor("resized", () -> shown(root, R.id.tvSave));
        assertEquals("300x400px", text(root, R.id.tvSize));
        ShadowToast.reset();
        Steps.click(resize, R.id.tvSave);
        Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The resized photo adds one insert: with count = 3, 6 becomes 7.
        assertEquals(2 * count + 1, saved());

        tabs.getTabAt(3).select();
        View discount = page(pager);
        // The discount tab's page holds two pictures, so saving it adds 2: with count = 3, 7
        // becomes 9.
        assertEquals(2, ((RecyclerView) discount.findViewById(R.id.rvPic)).getAdapter().getItemCount());
        ShadowToast.reset();
        discount.findViewById(R.id.tvSave).performClick();
        Backend.waitFor("saved", () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2 * count + 3, saved());

    }

    /** A custom-size order (a single photo set) made and paid at the stub: its own detail saves each photo. */
    @Test
    public void paidSinglePhotoOrderSavesEachPhotoAfterLoginAndPermission() throws Exception {
        MainActivity main = Steps.start();
        // The portrait file is sent as Base64 in the JSON body of the custom-photo request.
        String image = Base64.getEncoder().encodeToString(Files.readAllBytes(Steps.portrait().toPath()));
        // The request runs as the user through user(), and the generated photo's id is taken from
        // data.mt_generate_id.
        String photo = new JSONObject(user("/api/user/customPhotoMake", new JSONObject().put("sdWidth", 300).put("sdHigh", 400)
                .put("sdResolution", 300).put("sdFileMin", 10).put("sdFileMax", 200).put("colorId", "1").put("image", image)))
                .getJSONObject("data").getString("mt_generate_id");
        String orderId = new JSONObject(user("/api/pay/createOrder", new JSONObject().put("goodsId", "2").put("mtGenerateId", photo)
                .put("amt", 990))).getJSONObject("data").getString("orderId");
        Steps.providerPaid(orderId);
        // The number of entries in the paid order's info is the number of photos the detail should
        // save.
        int photos = new JSONObject(user("/api/user/orderInfoV2", new JSONObject().put("orderId", orderId))).getJSONArray("data").length();
        assertTrue(photos > 0);

        // a detail closed before its answer came shows nothing
        CountDownLatch answer = new CountDownLatch(1);
        // Backend.divert returns the previous default ProxySelector, which is restored in the
        // finally block even if a step fails. The default is process-wide, so leaving it changed
        // would affect any later request.
        ProxySelector original = Backend.divert("photo-api.example", answer);
        try {
            // The detail is set up and destroyed before the latch releases the diverted answer.
            // The second of settling then lets the late answer arrive at a screen that is already
            // gone.
            Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.actionView(main, orderId)).setup().destroy();
            answer.countDown();
            Backend.settle(1000);
        } finally {
            ProxySelector.setDefault(original);
        }
        // one the server does not know has no id to copy
        OrderDetailActivity unknown = Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.actionView(main, "0")).setup().get();
        Backend.waitFor("the answer", () -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // A detail for an unknown order has no id; the click only has to pass without throwing.
        Steps.click(unknown, R.id.tvCopy);

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, OrderDetailActivity.actionView(main, orderId)).setup().get();
        // orderPaiedBean is private, so it is read by reflection. An error while reading counts as
        // not loaded yet.
        Backend.waitFor("the paid photos", () -> {
            try {
                return readField(detail, "orderPaiedBean") != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("已支付", text(detail, R.id.tvDesc));
        Steps.click(detail, R.id.tvSave);
        // The first save leads to login, as on the save screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Steps.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowToast.reset();
        Steps.click(detail, R.id.tvSave);
        // One toast is shown for each photo saved, so the wait ends when the count of toasts
        // equals the count of photos.
        Backend.waitFor("a toast for each photo", () -> ShadowToast.shownToastCount() == photos);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(photos, saved());
        // With the permissions already granted, the save starts no other screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /**
     * Sends the JSON as a POST to the API host, with the token that SpUtil holds as a Bearer
     * header, and returns the body text. A new client is built for each call, with a 30-second
     * read timeout. try-with-resources closes the response once its body has been read.
     */
    private static String user(String path, JSONObject body) throws Exception {
        Request request = new Request.Builder().url("https://api.example" + path)
                .addHeader("Authorization", "Bearer " + SpUtil.getInstance().getString("token"))
                .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), body.toString())).build();
        try (Response response = new OkHttpClient().newBuilder().readTimeout(30, TimeUnit.SECONDS).build().newCall(request).execute()) {
            return response.body().string();
        }
    }

    /** The view of the page the pager shows. */
    private static View page(ViewPager pager) throws Exception {
        // Waits for the pager to settle before taking the fragment. finishUpdate commits any
        // fragment transaction that instantiateItem opened, so the page's view exists when it is
        // read.
        Backend.settle(300);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        pager.getAdapter().finishUpdate(pager);
        return page.getView();
    }

    private static Object readField(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Photos saved to the gallery so far. */
    private static int saved() {
        int n = 0;
        // Counts every recorded insert under the external images URI. The total adds up across the
        // whole test, which is why the checks compare running totals.
        for (ShadowContentResolver.InsertStatement insert : shadowOf(Steps.app().getContentResolver()).getInsertStatements()) {
            if (insert.getUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                n++;
            }
        }
        return n;
    }
}
